/*
 * Builds a three-column province, city and district picker from a JSON array that is read once
 * from a raw resource, and reports the chosen triple as one string. The JSON holds objects with
 * "name" and "city". Each city is an object with "name" and an "area" array of plain strings.
 * Turning the province column rebuilds the city column, which in turn rebuilds the district
 * column, and each rebuild resets that column to its first entry. The selection is not stored
 * anywhere else: cities(), areas() and getCity_string() read it back from the pickers' current
 * values on every call.
 */
package com.zalvotra.transaction.view.adressSelect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zalvotra.transaction.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 省、市、区三级地址选择，数据来自 res/raw/city.json
 */
public class CityPicker extends LinearLayout {
    private JSONArray provinces;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker areaPicker;

    public CityPicker(Context context) {
        super(context);
        init(context);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The order matters here: the provinces must be parsed and all three pickers created before
     * the first setValues, because updateCities reads provincePicker and fills cityPicker and
     * areaPicker.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        provinces = readProvinces();
        provincePicker = addPicker(context);
        cityPicker = addPicker(context);
        areaPicker = addPicker(context);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCities();
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateAreas();
            }
        });
        setValues(provincePicker, names(provinces));
        // Fills the city and district columns for the first province, which is the same path a
        // province change takes.
        updateCities();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Blocks focus on the picker's inner text field, so the columns only act as wheels and
        // never bring up a keyboard.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        // A width of 0 with weight 1 splits the row into three equal columns.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private JSONArray readProvinces() {
        InputStream in = getResources().openRawResource(R.raw.city);
        try {
            // The \A delimiter makes the whole stream a single token, so next() returns the full
            // file text. A parse error is rethrown unchecked and stops construction.
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private JSONArray cities() {
        return provinces.optJSONObject(provincePicker.getValue()).optJSONArray("city");
    }

    private JSONArray areas() {
        return cities().optJSONObject(cityPicker.getValue()).optJSONArray("area");
    }

    private void updateCities() {
        setValues(cityPicker, names(cities()));
        // Called directly so the district column follows the city column that setValues has just
        // reset to 0.
        updateAreas();
    }

    private void updateAreas() {
        JSONArray areas = areas();
        String[] values = new String[areas.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = areas.optString(i);
        }
        setValues(areaPicker, values);
    }

    private static String[] names(JSONArray array) {
        String[] names = new String[array.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = array.optJSONObject(i).optString("name");
        }
        return names;
    }

    private static void setValues(NumberPicker picker, String[] values) {
        // Clearing the labels before changing the range keeps the picker from reading the old
        // label array against a new range of a different length.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Each refill starts at the first entry, and cities() and areas() then read that entry.
        picker.setValue(0);
    }

    /**
     * 选中的省、市、区，以空格分隔
     */
    public String getCity_string() {
        // Re-reads each level from the current picker values and joins the province, city and
        // district names with single spaces.
        return provinces.optJSONObject(provincePicker.getValue()).optString("name") + " "
                + cities().optJSONObject(cityPicker.getValue()).optString("name") + " "
                + areas().optString(areaPicker.getValue());
    }
}
