/*
 * Shows a pre-order picker for a restaurant: four day tiles for consecutive days, a 24-hour time
 * picker and a line with the chosen date and time. setCurrentTime drives it. It copies the
 * restaurant's weekly hours into openingHours and asks returnNextAvailableSlot, and through it
 * getNextOpenDay, for the earliest slot. It then labels the four tiles from that slot onward,
 * preselects the later of that slot and the caller's time, and rewires the tile clicks. All date
 * and time text goes through the same yyyy-MM-dd HH:mm pattern and is cut apart at fixed character
 * positions.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.content.ContextCompat
import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.RestInfoModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The constructor needs a non-null AttributeSet, so the view is built by layout inflation; the
 * attributes are only passed on to RelativeLayout.
 */
class PreOrderDateTimeView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    /**
     * Because this view is passed as the root, the layout's children are attached to this view,
     * and the returned View is this layout itself.
     */
    private val thisView: View = RelativeLayout.inflate(context, R.layout.view_pick_datetime, this)
    private val layoutFunctions = LayoutFunctions()

    // Open/close time pairs from Monday to Sunday: even index = opening, odd index = closing
    private var openingHours: List<String> = listOf()

    /**
     * The row that holds the four day tiles.
     */
    private var datePicker: RelativeLayout

    /**
     * The tile order 0 to 3 matches the argument of formatButtons and the day offset of each tile
     * from the computed slot.
     */
    private var datePickerOne: RelativeLayout
    private var datePickerTwo: RelativeLayout
    private var datePickerThree: RelativeLayout
    private var datePickerFour: RelativeLayout

    /**
     * The two-digit day of month for each tile, cut from characters 8 to 10 of the formatted slot.
     */
    private var dateOne: TextView
    private var dateTwo: TextView
    private var dateThree: TextView
    private var dateFour: TextView

    /**
     * The month label for each tile, produced by getMonthInText from characters 5 to 7 of the
     * formatted slot.
     */
    private var monthOne: TextView
    private var monthTwo: TextView
    private var monthThree: TextView
    private var monthFour: TextView

    /**
     * This field is public. setCurrentTime moves the picker to the preselected hour and minute.
     */
    var timePicker: TimePicker
    private var dateTimeViewer: RelativeLayout

    /**
     * Both fields are public. dateViewer shows the first 11 characters of the pattern, which are
     * the date plus its trailing space, and timeViewer shows HH:mm.
     */
    var dateViewer: TextView
    var timeViewer: TextView

    /**
     * This class sets the divider's and button's heights but attaches no click handler to the
     * button.
     */
    var pickDateTimeBtnDivider: View
    var pickDateTimeBtn: TextView

    init {
        datePicker = thisView.findViewById(R.id.date_picker)
        layoutFunctions.setMargins(context, datePicker, 0, 32, 0, 16)

        datePickerOne = thisView.findViewById(R.id.date_picker_one)
        // The four tiles get identical width, height and side margins, so they line up in the row.
        layoutFunctions.setViewWidth(context, datePickerOne, 60)
        layoutFunctions.setViewHeight(datePickerOne, 80)
        layoutFunctions.setMargins(context, datePickerOne, 8, 0, 8, 0)

        datePickerTwo = thisView.findViewById(R.id.date_picker_two)
        layoutFunctions.setViewWidth(context, datePickerTwo, 60)
        layoutFunctions.setViewHeight(datePickerTwo, 80)
        layoutFunctions.setMargins(context, datePickerTwo, 8, 0, 8, 0)

        datePickerThree = thisView.findViewById(R.id.date_picker_three)
        layoutFunctions.setViewWidth(context, datePickerThree, 60)
        layoutFunctions.setViewHeight(datePickerThree, 80)
        layoutFunctions.setMargins(context, datePickerThree, 8, 0, 8, 0)

        datePickerFour = thisView.findViewById(R.id.date_picker_four)
        layoutFunctions.setViewWidth(context, datePickerFour, 60)
        layoutFunctions.setViewHeight(datePickerFour, 80)
        layoutFunctions.setMargins(context, datePickerFour, 8, 0, 8, 0)

        dateOne = thisView.findViewById(R.id.date_one)
        layoutFunctions.setViewHeight(dateOne, 48)

        dateTwo = thisView.findViewById(R.id.date_two)
        layoutFunctions.setViewHeight(dateTwo, 48)

        dateThree = thisView.findViewById(R.id.date_three)
        layoutFunctions.setViewHeight(dateThree, 48)

        dateFour = thisView.findViewById(R.id.date_four)
        layoutFunctions.setViewHeight(dateFour, 48)

        monthOne = thisView.findViewById(R.id.month_one)
        layoutFunctions.setViewHeight(monthOne, 32)

        monthTwo = thisView.findViewById(R.id.month_two)
        layoutFunctions.setViewHeight(monthTwo, 32)

        monthThree = thisView.findViewById(R.id.month_three)
        layoutFunctions.setViewHeight(monthThree, 32)

        monthFour = thisView.findViewById(R.id.month_four)
        layoutFunctions.setViewHeight(monthFour, 32)

        timePicker = thisView.findViewById(R.id.time_picker)
        layoutFunctions.setViewHeight(timePicker, 180)
        layoutFunctions.setMargins(context, timePicker, 0, 0, 0, 12)
        // 24-hour mode lets the picker's hour run from 0 to 23, the same range as the HH field
        // that setCurrentTime writes into it.
        timePicker.setIs24HourView(true)

        dateTimeViewer = thisView.findViewById(R.id.date_time_viewer)
        layoutFunctions.setMargins(context, dateTimeViewer, 12, 0, 12, 12)

        dateViewer = thisView.findViewById(R.id.date_viewer)
        timeViewer = thisView.findViewById(R.id.time_viewer)
        layoutFunctions.setMargins(context, timeViewer, 12, 0, 0, 0)

        pickDateTimeBtnDivider = thisView.findViewById(R.id.pick_datetime_btn_divider)
        layoutFunctions.setViewHeight(pickDateTimeBtnDivider, 3)

        pickDateTimeBtn = thisView.findViewById(R.id.pick_datetime_btn)
        layoutFunctions.setViewHeight(pickDateTimeBtn, 87)

        // Hour and minute are zero-padded to match the HH:mm text elsewhere, so 9 and 5 become
        // "09:05". The text changes only when the event comes from this view's own picker.
        timePicker.setOnTimeChangedListener(object: TimePicker.OnTimeChangedListener{
            override fun onTimeChanged(view: TimePicker?, hr: Int, min: Int) {
                var hour = hr.toString()
                if(hr < 10) hour = "0$hr"
                var minute = min.toString()
                if(min < 10) minute = "0$min"
                if(view == timePicker) timeViewer.text = "$hour:$minute"
            }
        })
    }

    /**
     * Measures the content at exactly the screen width with an unbounded height and returns the
     * height it asks for. This works without waiting for a layout pass.
     */
    fun setupHeight(): Int {
        val deviceWidth = resources.displayMetrics.widthPixels
        val widthSpec = MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.EXACTLY)
        val heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        thisView.measure(widthSpec, heightSpec)
        return thisView.measuredHeight
    }

    /**
     * The restaurant's opening and closing strings must be HH:mm times, or the parsing inside
     * throws ParseException. In some branches returnNextAvailableSlot advances the Calendar passed
     * as currentTime in place, so the caller's object can come back changed. The method can be
     * called again; each call relabels the tiles and replaces the click handlers.
     */
    @Throws(ParseException::class)
    fun setCurrentTime(currentTime: Calendar, setTime: Calendar, restaurant: RestInfoModel) {
        // Monday comes first, so a weekday's opening time sits at index 2×day and its closing time
        // at the next index, for example Friday at 8 and 9.
        openingHours = listOf(
            restaurant.openingHours.openMon, restaurant.openingHours.closeMon,
            restaurant.openingHours.openTue, restaurant.openingHours.closeTue,
            restaurant.openingHours.openWed, restaurant.openingHours.closeWed,
            restaurant.openingHours.openThu, restaurant.openingHours.closeThu,
            restaurant.openingHours.openFri, restaurant.openingHours.closeFri,
            restaurant.openingHours.openSat, restaurant.openingHours.closeSat,
            restaurant.openingHours.openSun, restaurant.openingHours.closeSun
        )

        val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale("Swedish", "Sweden"))

        var currentSlot = currentTime
        // Date.toString starts with a three-letter English weekday whatever the locale, and that
        // weekday picks the even index of today's opening time. If no case matches, currentSlot
        // stays as currentTime.
        val weekday = currentTime.time.toString().substring(0, 3)

        when(weekday) {
            "Mon" -> currentSlot = returnNextAvailableSlot(0, currentSlot)
            "Tue" -> currentSlot = returnNextAvailableSlot(2, currentSlot)
            "Wed" -> currentSlot = returnNextAvailableSlot(4, currentSlot)
            "Thu" -> currentSlot = returnNextAvailableSlot(6, currentSlot)
            "Fri" -> currentSlot = returnNextAvailableSlot(8, currentSlot)
            "Sat" -> currentSlot = returnNextAvailableSlot(10, currentSlot)
            "Sun" -> currentSlot = returnNextAvailableSlot(12, currentSlot)
        }

        // The slot is copied into a fresh Calendar, so adding days for the other tiles leaves
        // currentSlot intact for the comparison with setTime below.
        val slotTime = Calendar.getInstance()
        slotTime.time = currentSlot.time
        val dateSlot = dateFormatter.format(slotTime.time)
        slotTime.add(Calendar.DAY_OF_MONTH, 1)
        val dateSlotTwo = dateFormatter.format(slotTime.time)
        slotTime.add(Calendar.DAY_OF_MONTH, 1)
        val dateSlotThree = dateFormatter.format(slotTime.time)
        slotTime.add(Calendar.DAY_OF_MONTH, 1)
        val dateSlotFour = dateFormatter.format(slotTime.time)

        // The pattern puts the two-digit day at characters 8 to 10 and the month at 5 to 7. Each
        // tile is one day after the previous one at the same time of day.
        dateOne.text = dateSlot.substring(8, 10)
        monthOne.text = getMonthInText(dateSlot.substring(5, 7))
        dateTwo.text = dateSlotTwo.substring(8, 10)
        monthTwo.text = getMonthInText(dateSlotTwo.substring(5, 7))
        dateThree.text = dateSlotThree.substring(8, 10)
        monthThree.text = getMonthInText(dateSlotThree.substring(5, 7))
        dateFour.text = dateSlotFour.substring(8, 10)
        monthFour.text = getMonthInText(dateSlotFour.substring(5, 7))

        // When setTime is not after the computed slot, the slot is preselected; otherwise setTime
        // is.
        val currentSetTime: Calendar = if(currentSlot == setTime) currentSlot else if(currentSlot.compareTo(setTime) > 0) currentSlot else setTime
        val setTimeString = dateFormatter.format(currentSetTime.time)

        // A tile is highlighted only when the whole string, including hour and minute, equals that
        // tile's string. If it matches none of the four, the tile colours are left as they were.
        if(setTimeString == dateSlot) formatButtons(0) else if(setTimeString == dateSlotTwo) formatButtons(1) else if(setTimeString == dateSlotThree) formatButtons(2) else if(setTimeString == dateSlotFour) formatButtons(3)
        // Android M added hour and minute to TimePicker; older versions only have currentHour and
        // currentMinute. Characters 11 to 13 hold the hour and 14 to 16 the minute.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour = setTimeString.substring(11, 13).toInt()
            timePicker.minute = setTimeString.substring(14, 16).toInt()
        } else {
            timePicker.currentHour = setTimeString.substring(11, 13).toInt()
            timePicker.currentMinute = setTimeString.substring(14, 16).toInt()
        }
        // The 11 characters include the space after the date.
        dateViewer.text = setTimeString.substring(0, 11)
        timeViewer.text = setTimeString.substring(11, 16)

        // Each handler keeps the slot strings from this call, so a later call must install new
        // handlers. A click changes the highlight and the date text only; the time picker is left
        // as it is.
        datePickerOne.setOnClickListener(null)
        datePickerOne.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                formatButtons(0)
                dateViewer.text = dateSlot.substring(0, 11)
            }
        })
        datePickerTwo.setOnClickListener(null)
        datePickerTwo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                formatButtons(1)
                dateViewer.text = dateSlotTwo.substring(0, 11)
            }
        })
        datePickerThree.setOnClickListener(null)
        datePickerThree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                formatButtons(2)
                dateViewer.text = dateSlotThree.substring(0, 11)
            }
        })
        datePickerFour.setOnClickListener(null)
        datePickerFour.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?){
                formatButtons(3)
                dateViewer.text = dateSlotFour.substring(0, 11)
            }
        })
    }

    /**
     * Returns the earliest pre-order slot for today's hours at the given index. An open slot is at
     * least one hour ahead: either now plus one hour or opening time plus one hour. If fewer than
     * 59 minutes remain before closing, the slot moves to a later opening instead. Closed days,
     * and times already too late, go to getNextOpenDay.
     */
    @Throws(ParseException::class)
    private fun returnNextAvailableSlot(weekday: Int, currentTime: Calendar) : Calendar {

        // The weekday must be an even index from 0 to 12, so that weekday + 1 is that day's
        // closing time.
        val openCurrent = openingHours[weekday]
        val closeCurrent = openingHours[weekday + 1]

        val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale("Swedish", "Sweden"))

        val openTimeCurrent = Calendar.getInstance()
        val closeTimeCurrent = Calendar.getInstance()
        // Today's opening and closing instants are built on the calendar date of currentTime.
        val date = dateFormatter.format(currentTime.time)
        val dateParsed = date.substring(0, 11)

        openTimeCurrent.time = dateFormatter.parse("$dateParsed $openCurrent")!!
        closeTimeCurrent.time = dateFormatter.parse("$dateParsed $closeCurrent")!!

        // Holds the current clock time unless a branch below replaces it.
        var newDate: Calendar = Calendar.getInstance()

        // 3540000 ms = 59 minutes left before closing
        if(closeTimeCurrent.time < openTimeCurrent.time) {
            // Closing is earlier in the day than opening, so the hours run past midnight, for
            // example 18:00 to 02:00. Once opening time has passed, 20:15 gives 21:15.
            if(currentTime.time >= openTimeCurrent.time){
                println("5")
                currentTime.add(Calendar.HOUR, 1)
                newDate = currentTime
            } else if(currentTime.time < closeTimeCurrent.time) {
                // Below 59 minutes to closing, the slot moves to an hour after today's opening,
                // which is still ahead, instead of now plus one hour.
                if(closeTimeCurrent.timeInMillis - currentTime.timeInMillis < 3540000) {
                    // With hours 18:00 to 02:00, a time of 01:30 leaves 30 minutes, so the slot
                    // becomes 19:00 on the same date.
                    println("6")
                    openTimeCurrent.add(Calendar.HOUR, 1)
                    newDate = openTimeCurrent
                } else {
                    println("7")
                    // With hours 18:00 to 02:00, a time of 00:30 leaves 90 minutes, so the slot
                    // becomes 01:30.
                    currentTime.add(Calendar.HOUR, 1)
                    newDate = currentTime
                }
            } else if(currentTime.time >= closeTimeCurrent.time && currentTime.time < openTimeCurrent.time) {
                // Between closing and the next opening, for example 10:00 with hours 18:00 to
                // 02:00, the slot becomes 19:00.
                println("8")
                openTimeCurrent.add(Calendar.HOUR, 1)
                newDate = openTimeCurrent
            }
        } else if(closeTimeCurrent.time == openTimeCurrent.time) {
            // Equal opening and closing times mark today as closed.
            println("9")
            newDate = getNextOpenDay(weekday)
        } else if (currentTime.time < openTimeCurrent.time) {
            // Before opening, for example 07:00 with a 10:00 opening, the slot becomes 11:00.
            println("3")
            openTimeCurrent.add(Calendar.HOUR, 1)
            newDate = openTimeCurrent
        } else if(closeTimeCurrent.time > openTimeCurrent.time) {
            if (currentTime.time >= openTimeCurrent.time && currentTime.time < closeTimeCurrent.time) {
                // With hours 10:00 to 22:00, a time of 21:30 leaves 30 minutes, so it goes to the
                // next open day. A time of 14:20 becomes 15:20.
                if(closeTimeCurrent.timeInMillis - currentTime.timeInMillis < 3540000) {
                    println("1")
                    newDate = getNextOpenDay(weekday)
                } else {
                    println("2")
                    currentTime.add(Calendar.HOUR, 1)
                    newDate = currentTime
                }
            } else if(currentTime.time >= openTimeCurrent.time) {
                // At or after closing on a normal day, for example 22:10, only a later day is
                // possible.
                println("4")
                newDate = getNextOpenDay(weekday)
            }
        }
        return newDate
    }

    /**
     * Counts days forward from the real current date, not from a passed Calendar. It returns one
     * hour after the opening time of the first later weekday whose opening and closing times
     * differ. For example, from Friday with Saturday closed and Sunday opening at 11:00, it
     * returns Sunday 12:00.
     */
    @Throws(ParseException::class)
    private fun getNextOpenDay(currentWeekday: Int): Calendar {
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale("Swedish", "Sweden"))
        val date = Calendar.getInstance()

        var weekday = currentWeekday
        // Only the seven even indices act, so at most seven days are tried; the seventh is the
        // starting weekday one week later. Odd indices only print.
        for(i in openingHours.indices) {
            when(i) {
                0, 2, 4, 6, 8, 10, 12 -> {
                    // Sunday at index 12 wraps to Monday at index 0.
                    weekday = if(weekday == 12) 0 else weekday+2
                    date.add(Calendar.DAY_OF_MONTH, 1)

                    // A day whose opening and closing times are equal is closed
                    if(openingHours[weekday] != openingHours[weekday + 1]) {
                        // The opening time is combined with that day's date, so the result lands
                        // on the open day itself.
                        val dateString = dateFormatter.format(date.time).substring(0, 11)
                        val openTime = dateFormatter.parse("$dateString ${openingHours[weekday]}")!!
                        date.time = openTime
                        date.add(Calendar.HOUR, 1)
                        return date
                    }
                }
                else -> println("do nothing: $i")
            }
        }
        // If every day is closed, this returns the current time of day seven days ahead.
        return date
    }

    /**
     * Shows tile day (0 to 3) as chosen, with an okColor background and black text. The other
     * three get a black background and white text. Any other value changes nothing.
     */
    private fun formatButtons(day: Int) {
        when(day) {
            0 -> {
                datePickerOne.setBackgroundColor(ContextCompat.getColor(context, R.color.okColor))
                datePickerTwo.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
                datePickerThree.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
                datePickerFour.setBackgroundColor(ContextCompat.getColor(context, R.color.black))

                // Before Android M the single-argument Resources.getColor is used; both branches
                // apply the same colours.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dateOne.setTextColor(ContextCompat.getColor(context, R.color.black))
                    monthOne.setTextColor(ContextCompat.getColor(context, R.color.black))
                    dateTwo.setTextColor(ContextCompat.getColor(context, R.color.white))
                    monthTwo.setTextColor(ContextCompat.getColor(context, R.color.white))
                    dateThree.setTextColor(ContextCompat.getColor(context, R.color.white))
                    monthThree.setTextColor(ContextCompat.getColor(context, R.color.white))
                    dateFour.setTextColor(ContextCompat.getColor(context, R.color.white))
                    monthFour.setTextColor(ContextCompat.getColor(context, R.color.white))
                } else {
                    dateOne.setTextColor(resources.getColor(R.color.black))
                    monthOne.setTextColor(resources.getColor(R.color.black))
                    dateTwo.setTextColor(resources.getColor(R.color.white))
                    monthTwo.setTextColor(resources.getColor(R.color.white))
                    dateThree.setTextColor(resources.getColor(R.color.white))
                    monthThree.setTextColor(resources.getColor(R.color.white))
                    dateFour.setTextColor(resources.getColor(R.color.white))
                    monthFour.setTextColor(resources.getColor(R.color.white))
                }
            }
            1 -> {
                datePickerOne.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
                datePickerTwo.setBackgroundColor(ContextCompat.getColor(context, R.color.okColor))
                datePickerThree.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
                datePickerFour.setBackgroundColor(ContextCompat.getColor(context, R.color.black))

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dateOne.setTextColor(ContextCompat.getColor(context, R.color.white))
                    monthOne.setTextColor(ContextCompat.getColor(context, R.color.white))
                    dateTwo.setTextColor(ContextCompat.getColor(context, R.color.black))
                    monthTwo.setTextColor(ContextCompat.getColor(context, R.color.black))
                    dateThree.setTextColor(ContextCompat.getColor(context, R.color.white))
                    monthThree.setTextColor(ContextCompat.getColor(context, R.color.white))
                    dateFour.setTextColor(ContextCompat.getColor(context, R.color.white))
                    monthFour.setTextColor(ContextCompat.getColor(context, R.color.white))
                } else {
                    dateOne.setTextColor(resources.getColor(R.color.white))
                    monthOne.setTextColor(resources.getColor(R.color.white))
                    dateTwo.setTextColor(resources.getColor(R.color.black))
                    monthTwo.setTextColor(resources.getColor(R.color.black))
                    dateThree.setTextColor(resources.getColor(R.color.white))
                    monthThree.setTextColor(resources.getColor(R.color.white))
                    dateFour.setTextColor(resources.getColor(R.color.white))
                    monthFour.setTextColor(resources.getColor(R.color.white))
                }
            }
            2 -> {
                datePickerOne.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
                datePickerTwo.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
                datePickerThree.setBackgroundColor(ContextCompat.getColor(context, R.color.okColor))
                datePickerFour.setBackgroundColor(ContextCompat.getColor(context, R.color.black))

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dateOne.setTextColor(ContextCompat.getColor(context, R.color.white))
                    monthOne.setTextColor(ContextCompat.getColor(context, R.color.white))
                    dateTwo.setTextColor(ContextCompat.getColor(context, R.color.white))
                    monthTwo.setTextColor(ContextCompat.getColor(context, R.color.white))
                    dateThree.setTextColor(ContextCompat.getColor(context, R.color.black))
                    monthThree.setTextColor(ContextCompat.getColor(context, R.color.black))
                    dateFour.setTextColor(ContextCompat.getColor(context, R.color.white))
                    monthFour.setTextColor(ContextCompat.getColor(context, R.color.white))
                } else {
                    dateOne.setTextColor(resources.getColor(R.color.white))
                    monthOne.setTextColor(resources.getColor(R.color.white))
                    dateTwo.setTextColor(resources.getColor(R.color.white))
                    monthTwo.setTextColor(resources.getColor(R.color.white))
                    dateThree.setTextColor(resources.getColor(R.color.black))
                    monthThree.setTextColor(resources.getColor(R.color.black))
                    dateFour.setTextColor(resources.getColor(R.color.white))
                    monthFour.setTextColor(resources.getColor(R.color.white))
                }
            }
            3 -> {
                datePickerOne.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
                datePickerTwo.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
                datePickerThree.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
                datePickerFour.setBackgroundColor(ContextCompat.getColor(context, R.color.okColor))

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dateOne.setTextColor(ContextCompat.getColor(context, R.color.white))
                    monthOne.setTextColor(ContextCompat.getColor(context, R.color.white))
                    dateTwo.setTextColor(ContextCompat.getColor(context, R.color.white))
                    monthTwo.setTextColor(ContextCompat.getColor(context, R.color.white))
                    dateThree.setTextColor(ContextCompat.getColor(context, R.color.white))
                    monthThree.setTextColor(ContextCompat.getColor(context, R.color.white))
                    dateFour.setTextColor(ContextCompat.getColor(context, R.color.black))
                    monthFour.setTextColor(ContextCompat.getColor(context, R.color.black))
                } else {
                    dateOne.setTextColor(resources.getColor(R.color.white))
                    monthOne.setTextColor(resources.getColor(R.color.white))
                    dateTwo.setTextColor(resources.getColor(R.color.white))
                    monthTwo.setTextColor(resources.getColor(R.color.white))
                    dateThree.setTextColor(resources.getColor(R.color.white))
                    monthThree.setTextColor(resources.getColor(R.color.white))
                    dateFour.setTextColor(resources.getColor(R.color.black))
                    monthFour.setTextColor(resources.getColor(R.color.black))
                }
            }
        }
    }

    /**
     * Turns a two-digit month from the pattern into a label. May and October come from string
     * resources, the other months are fixed text, and anything else gives "nok".
     */
    private fun getMonthInText(month: String) : String {
        return when (month) {
            "01" -> "JAN"
            "02" -> "FEB"
            "03" -> "MAR"
            "04" -> "APR"
            "05" -> resources.getString(R.string.pre_order_month_may)
            "06" -> "JUN"
            "07" -> "JUL"
            "08" -> "AUG"
            "09" -> "SEPT"
            "10" -> resources.getString(R.string.pre_order_month_oct)
            "11" -> "NOV"
            "12" -> "DEC"
            else -> "nok"
        }
    }
}
