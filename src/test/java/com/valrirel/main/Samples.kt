/*
 * Builds fixed file contents that the tests seed into the folder and the cloud and later compare
 * exactly: a flight log of B records, a task XML, a waypoint table of two points, and profiles of
 * key=value lines. The waypoint table and the task are each compared whole against downloaded or
 * uploaded text, so a change here changes every expected value.
 */
package com.valrirel.main

/** Flight app files for the main screen's tests. */
object Samples {
    /** A flight of 10 min on 15 July 2023: 10 fixes standing, 60 moving north at 36 km/h, 10 standing. */
    fun igc(): String {
        val b = StringBuilder("AXXX001\nHFDTE150723\n")
        var north = 0
        for (i in 0 until 80) {
            // Each of fixes 10 to 69 moves 100 m north, 6000 m in all.
            if (i in 10 until 70) north += 100
            // Seconds of the day, starting at 36000 (10:00:00) and stepping 10 s per fix.
            val t = 36000 + i * 10
            // Metres become minutes of latitude at 1852 m per minute from a start of 30 minutes;
            // at fix 20, north is 1100, giving about 30.594.
            val minutes = 30.0 + north / 1852.0
            // Degrees stay 47, and the minutes' fraction is truncated to thousandths, so 30.594
            // prints as 4730593N.
            val lat = String.format("47%02d%03dN", minutes.toInt(), ((minutes - minutes.toInt()) * 1000).toInt())
            // Altitude is 600 plus the index while moving, 610 to 669, and 500 while standing; it
            // is written twice, as pressure and GPS altitude.
            val alt = if (i in 10 until 70) 600 + i else 500
            b.append(String.format("B%02d%02d%02d%s00830000EA%05d%05d\n", t / 3600, t / 60 % 60, t % 60, lat, alt, alt))
        }
        return b.toString()
    }

    /**
     * Passing another type for the middle point, as task("Start") does, gives text unequal to
     * task(), which is how tests make a diverged copy.
     */
    fun task(second: String = "Turn"): String = """
        <Task type="RT">
          <Point type="Start"><Waypoint name="Alpha" id="A"><Location latitude="47.5" longitude="8.5"/></Waypoint><ObservationZone type="Line" length="1000"/></Point>
          <Point type="$second"><Waypoint name="Beta" id="B"><Location latitude="47.6" longitude="8.6"/></Waypoint><ObservationZone type="Cylinder" radius="500"/></Point>
          <Point type="Finish"><Waypoint name="Alpha" id="A"><Location latitude="47.5" longitude="8.5"/></Waypoint><ObservationZone type="Cylinder" radius="1000"/></Point>
        </Task>
    """.trimIndent()

    val cup = "name,code,country,lat,lon,elev,style\n\"Alpha\",\"A\",CH,4730.000N,00830.000E,500.0m,1\n\"Beta\",\"B\",CH,4736.000N,00836.000E,510.0m,1\n"

    /**
     * Each link follows the pilot line on its own line; with no links the profile is a single
     * line.
     */
    fun profile(pilot: String, vararg links: String) =
        "PilotName=\"$pilot\"\n" + links.joinToString("") { "$it\n" }
}
