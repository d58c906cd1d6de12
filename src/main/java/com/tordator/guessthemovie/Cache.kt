/*
 * Holds a level, a point total and a JSON actions array, and converts them to and from one JSON
 * string.
 */
package com.tordator.guessthemovie

import org.json.JSONArray
import org.json.JSONObject

class Cache(var level: Int = 1, var points: Int = 0, var actions: JSONArray = JSONArray()) {
   fun getJSON(jsonString: String) {
      if (jsonString.isNotEmpty()) {
         val json = JSONObject(jsonString)
         level = json.getInt("level")
         points = json.getInt("points")
         // An empty string keeps the current values, and a string without "actions" keeps the
         // current array.
         if (json.has("actions"))
            actions = json.getJSONArray("actions")
      }
   }
   fun toJSON(): String {
      return JSONObject().apply {
         put("level", level)
         put("points", points)
         put("actions", actions)
      }.toString()
   }
}
