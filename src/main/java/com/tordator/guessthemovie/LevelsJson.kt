/*
 * Reads the raw levels resource once, in the constructor, and parses it with Gson into a read-only
 * list of Level objects.
 */
package com.tordator.guessthemovie

import android.content.Context
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringWriter

class LevelsJson(context: Context) {
   val levels: List<Level>

   init {
      val inputStream: InputStream = context.resources.openRawResource(R.raw.levels)
      val writer = StringWriter()
      val buffer = CharArray(1024)
      inputStream.use { stream ->
         val reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
         var n: Int
         // Copies the stream 1024 chars at a time until read returns -1, so a 2500-char file takes
         // reads of 1024, 1024 and 452.
         while (reader.read(buffer).also { n = it } != -1) {
            writer.write(buffer, 0, n)
         }
      }

      val listLevels = Gson().fromJson<Array<Level>>(writer.toString(),
         Array<Level>::class.java)
      levels = listLevels.toList()
   }

}
