/*
 * Scales sizes, offsets, margins and padding given in design units to pixels, and adds keyboard,
 * toast, price-formatting and background-color helpers. Horizontal values are multiplied by the
 * display's widthPixels over 375 and vertical values by GlobalVars.actualScreenHeight over 790.
 * The class holds no state, so each call stands alone and changes only the view passed in. Size
 * setters read the view's existing layoutParams, edit them and assign them back, which makes the
 * view request a new layout.
 */
package com.tortevik.skip.android.globals

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.tortevik.skip.android.R
import kotlin.math.abs

// Размеры пересчитываются относительно макета дизайнера шириной 375 и высотой 790
class LayoutFunctions {


    // Функции позиционирования
    fun setTranslationY(view: View, translation: Int) {
        // Example: with actualScreenHeight 1580, a translation of 10 gives 1580 * 10 / 790 = 20
        // px; the float is kept, not truncated.
        val translationToDistance = GlobalVars.actualScreenHeight * translation / 790f
        view.translationY = translationToDistance
    }

    fun setTranslationX(context: Context, view: View, translation: Int) {
        // Same scaling across the width: on a 750 px wide display, 10 becomes 20 px.
        val translationToDistance = context.resources.displayMetrics.widthPixels * translation / 375f
        view.translationX = translationToDistance
    }

    //Четыре функции дизайна (установки размера)
    fun setViewDimens(context: Context, view: View, refWidth: Int, refHeight: Int) {
        val designWidth = context.resources.displayMetrics.widthPixels * refWidth / 375f
        // view.layoutParams must already be set, or reading its width throws a
        // NullPointerException; the same holds for every size setter below.
        val layoutParams = view.layoutParams
        layoutParams.width = designWidth.toInt()
        // Height follows from the scaled width and the ref aspect ratio: with widthPixels 750 and
        // ref 100x50 the view becomes 200x100 px. A refWidth of 0 gives width 0 and a NaN height,
        // which toInt turns into 0.
        layoutParams.height = (designWidth * refHeight / refWidth).toInt()
        view.layoutParams = layoutParams
    }

    fun setViewDimensByHeightRef(view: View, refWidth: Int, refHeight: Int) {
        val designHeight = GlobalVars.actualScreenHeight * refHeight / 790f
        val layoutParams = view.layoutParams
        // Mirror of setViewDimens: height is scaled and width keeps the ref ratio, so with
        // actualScreenHeight 1580 and ref 100x50 the height is 100 and the width 200.
        layoutParams.width = (refWidth * designHeight / refHeight).toInt()
        layoutParams.height = (designHeight).toInt()
        view.layoutParams = layoutParams
    }

    fun setViewWidth(context: Context, view: View, refWidth: Int): Int {
        val designWidth = context.resources.displayMetrics.widthPixels * refWidth / 375f
        val layoutParams = view.layoutParams
        layoutParams.width = designWidth.toInt()
        view.layoutParams = layoutParams
        // Returns the truncated pixel width that was actually stored, so callers can reuse it.
        return layoutParams.width
    }

    fun setViewHeight(view: View, refHeight: Int): Int {
        val designHeight = GlobalVars.actualScreenHeight * refHeight / 790f
        val layoutParams = view.layoutParams
        layoutParams.height = designHeight.toInt()
        view.layoutParams = layoutParams
        return layoutParams.height
    }


    fun setMargins(context: Context, view: View, start: Int, top: Int, end: Int, bottom: Int) {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val designMarginLeft = screenWidth * start / 375f
        val designMarginTop = GlobalVars.actualScreenHeight * top / 790f
        val designMarginRight = screenWidth * end / 375f
        val designMarginBottom = GlobalVars.actualScreenHeight * bottom / 790f
        // Throws ClassCastException unless the view's layoutParams are MarginLayoutParams.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        // start and end fill the left and right slots, so they do not swap in right-to-left
        // layouts; setPadding below maps them the same way.
        params.setMargins(designMarginLeft.toInt(), designMarginTop.toInt(), designMarginRight.toInt(), designMarginBottom.toInt())
        view.layoutParams = params
    }

    fun setPadding(context: Context, view: View, start: Int, top: Int, end: Int, bottom: Int) {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val designPaddingLeft = screenWidth * start / 375f
        val designPaddingTop = GlobalVars.actualScreenHeight * top / 790f
        val designPaddingRight = screenWidth * end / 375f
        val designPaddingBottom = GlobalVars.actualScreenHeight * bottom / 790f
        view.setPadding(designPaddingLeft.toInt(), designPaddingTop.toInt(), designPaddingRight.toInt(), designPaddingBottom.toInt())
    }

    fun getRelativeHeight(refHeight: Int): Int {
        // Same vertical scaling as setViewHeight, but it only returns the pixel value and touches
        // no view.
        return (GlobalVars.actualScreenHeight * refHeight / 790f).toInt()
    }
    //Функции управления клавиатурой
    fun hideKeyboard(context: Context, view: View?) {
        // A null view is ignored; the window token ties the hide request to that view's window.
        if (view != null) {
            val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun showKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This toggles the keyboard, so if it is already visible the call hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    //Функция вывода всплывающего окна на экран
    fun displayToast(context: Context, message: String) {
        val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
        // Anchored at the bottom and raised by a fixed 300 px that is not scaled.
        toast.setGravity(Gravity.BOTTOM, 0, 300)
        toast.show()
    }

    /**
     * Treats priceInt as hundredths and puts a dot before the last two digits: 12345 gives 123.45
     * and -150 gives -1.50.
     */
    fun presentPrice(priceInt: Int): String {
        var cents = priceInt.toString()
        if (abs(priceInt) >= 100) {
            // The insert index is two code points back from the last digit, plus one: for "12345"
            // lastIndex 4 becomes 2, and the dot goes at 3.
            cents = StringBuilder(priceInt.toString()).insert(cents.offsetByCodePoints(cents.lastIndex,-2) + 1,".").toString()
        } else {
            // Magnitudes from 1 to 99 get a zero-padded fraction: 5 gives 0.05 and -7 gives -0.07,
            // while 0 falls through to 0.00.
            cents = if (1 <= abs(priceInt) && 99 >= abs(priceInt)) {
                (if (priceInt < 0) "-0." else "0.") + abs(priceInt).toString().padStart(2, '0')
            } else {
                "0.00"
            }
        }
        return cents
    }


    //Смена цветовой схемы
    fun setBackgroundColor (context:Context,view:View,colorPalette:String) {

        // Matching is exact and case-sensitive; any other name falls back to the red base color.
        when (colorPalette) {
            "orange" -> {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_palette_orange_base))
            }
            "purple" -> {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_palette_purple_base))
            }
            "yellow" -> {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_palette_yellow_base))
            }
            "red" -> {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_palette_red_base))
            }
            "blue" -> {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_palette_blue_base))
            }
            "gray" -> {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_palette_gray_base))
            }
            "green" -> {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_palette_green_base))
            }
            "turqoise" -> {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_palette_turqoise_base))
            }
            "lightRed" -> {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_palette_lightred_base))
            }
            else -> {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_palette_red_base))
            }
        }
    }


}
