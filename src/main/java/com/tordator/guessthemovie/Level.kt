package com.tordator.guessthemovie

/**
 * One entry of res/raw/levels.json, read by LevelsJson with Gson.
 */
class Level(val word: String, val link: String)
