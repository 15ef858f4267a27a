/*
 * Maps a latency in milliseconds to a hex colour string that the adapters pass to
 * Color.parseColor. It checks bands of ten from the top down, so the first threshold that matches
 * wins.
 */
package app.adapter

fun pingColor(ping:Int):String {
    // Zero and anything above 400 are shown grey, so a zero reading is never coloured like a fast
    // one.
    if(ping>400 || ping == 0)
        return "#333333"
    // Between 201 and 400 the colours are reds that brighten as latency drops. Each bound is
    // exclusive, so exactly 200 falls to the next band.
    if(ping > 390)
        return "#6F3030"
    if(ping > 380)
        return "#783030"
    if(ping > 370)
        return "#7F3030"
    if(ping > 360)
        return "#883030"
    if(ping > 350)
        return "#883030"
    if(ping > 340)
        return "#8F3030"
    if(ping > 330)
        return "#983030"
    if(ping > 320)
        return "#9F3030"
    if(ping > 310)
        return "#A83030"
    if(ping > 300)
        return "#AF3030"
    if(ping > 290)
        return "#B83030"
    if(ping > 280)
        return "#BF3030"
    if(ping > 270)
        return "#C83030"
    if(ping > 260)
        return "#CF3030"
    if(ping > 250)
        return "#D83030"
    if(ping > 240)
        return "#DF3030"
    if(ping > 230)
        return "#E83030"
    if(ping > 220)
        return "#EF3030"
    if(ping > 210)
        return "#F83030"
    if(ping > 200)
        return "#FF3030"
    // From 101 to 200 the tones are yellow-green, and the red channel drops by 0x10 per band, e.g.
    // 150 gives #A09000.
    if(ping > 190)
        return "#F09000"
    if(ping > 180)
        return "#E09000"
    if(ping > 170)
        return "#D09000"
    if(ping > 160)
        return "#C09000"
    if(ping > 150)
        return "#B09000"
    if(ping > 140)
        return "#A09000"
    if(ping > 130)
        return "#909000"
    if(ping > 120)
        return "#809000"
    if(ping > 110)
        return "#709000"
    if(ping > 100)
        return "#609000"
    // From 1 to 100 the shades run through teal and green. Negative values also fall through to
    // #009010.
    if(ping > 90)
        return "#0090A0"
    if(ping > 80)
        return "#009090"
    if(ping > 70)
        return "#009080"
    if(ping > 60)
        return "#009070"
    if(ping > 50)
        return "#009060"
    if(ping > 40)
        return "#009050"
    if(ping > 30)
        return "#009040"
    if(ping > 20)
        return "#009030"
    if(ping > 10)
        return "#009020"
    return "#009010"
}
