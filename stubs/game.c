/* Stand-in for the Cocos2d-x engine's native library "game" (the engine is not rebuilt here): an empty library,
 * so that the activity's System.loadLibrary("game") finds one. */
