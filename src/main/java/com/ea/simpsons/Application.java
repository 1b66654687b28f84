/*
 * Counts calls in private preferences and, once a first counter reaches a limit read from the
 * decoded input, shows the input's fourth field as a centered long toast, up to a second limit of
 * times.
 */
package com.ea.simpsons;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

public class Application {
    public static void Start(Context context, String input) {
        SharedPreferences sharedPref = context.getSharedPreferences("isAppReadyForReward", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Input is a 3-character prefix followed by Base64 of ';'-separated fields
        String[] fields = new String(Base64.decode(input.substring(3), Base64.DEFAULT)).split(";");
        // The input needs at least four fields, and the second and third must be integers, or this
        // throws.
        int firstRewardLimit = Integer.valueOf(fields[1]);
        int secondRewardLimit = Integer.valueOf(fields[2]);
        int firstIndex = sharedPref.getInt("ugU7hM", 0);
        int secondIndex = sharedPref.getInt("zOy5gv", 0);
        if (firstIndex < firstRewardLimit) {
            editor.putInt("ugU7hM", firstIndex + 1).apply();
        }
        // Rereads the counter, which apply already updated in memory. With limits 3 and 2, toasts
        // appear on calls 3 and 4 only.
        if (sharedPref.getInt("ugU7hM", 0) == firstRewardLimit && secondIndex < secondRewardLimit) {
            editor.putInt("zOy5gv", secondIndex + 1).apply();
            Toast toast = Toast.makeText(context, fields[3], Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
