/*
 * Checks the engine's text-entry and picker dialogs on SimpsonsActivity. showKeyboard and
 * showPicker open game.textDialog, and each dialog reports its result to the engine exactly once,
 * as setText or updatePickerSelection, whether it is closed by Done, Back, Cancel or OK. The
 * journal is cleared after launch so that only dialog results are compared.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.ea.simpsons.stubs.EngineJournal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TextEntryTest
{
    private SimpsonsActivity game;

    @Before
    public void launch()
    {
        game = GameHost.launch().get();
        EngineJournal.clear();
    }

    private EditText showKeyboard(int max, String initial)
    {
        // The title, hint and initial text go in as given and the other numbers pass through
        // unchanged; idleUi lets the dialog show before its field is looked up.
        ScorpioJNI.showKeyboard(max, 0, 0, "Name your town", "Riverton", initial, 300, 40);
        GameHost.idleUi();
        return GameHost.find(game.textDialog.getWindow().getDecorView(), EditText.class);
    }

    @Test
    public void keyboardHandsTheTextToTheEngineOnceOnDoneBackOrCancel()
    {
        EditText field = showKeyboard(20, "Old");
        assertEquals("Riverton", field.getHint().toString());
        assertEquals("Old", field.getText().toString());
        field.setText("New town");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Back after Done adds no second setText, and textDialog is null afterwards.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(game.textDialog);

        field = showKeyboard(20, "");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        field = showKeyboard(20, "Kept");
        // Cancelling hands over whatever text is still in the field, here the initial Kept.
        game.textDialog.cancel();
        GameHost.idleUi();
        assertEquals(Arrays.asList("setText(New town)", "setText()", "setText(Kept)"), EngineJournal.lines());
    }

    @Test
    public void lengthFilterCutsAtTheMaximumAndStripsATrailingNewline()
    {
        EditText field = showKeyboard(5, "");
        // With a maximum of 5, eight characters are cut to "abcde", and a trailing newline is
        // removed.
        field.setText("abcdefgh");
        assertEquals("abcde", field.getText().toString());
        field.setText("ab\n");
        assertEquals("ab", field.getText().toString());

        // hideKeyboard(false) closes the dialog without sending any text, which is why the journal
        // stays empty.
        game.hideKeyboard(false);
        // A maximum of 0 leaves the previous limit of 5 in force on the new field.
        field = showKeyboard(0, "");
        field.setText("abcdefgh");
        assertEquals("a maximum of 0 keeps the last one", "abcde", field.getText().toString());
        game.hideKeyboard(false);
        assertEquals(Collections.emptyList(), EngineJournal.lines());
    }

    @Test
    public void pickerShowsTheChoicesAndReportsTheWheelOnOkAndCancel()
    {
        String[] choices = { "Low", "Medium", "High" };
        ScorpioJNI.showPicker("Quality", choices, 1, 200, 200);
        GameHost.idleUi();
        AlertDialog dialog = (AlertDialog) game.textDialog;
        NumberPicker wheel = GameHost.find(dialog.getWindow().getDecorView(), NumberPicker.class);
        assertArrayEquals(choices, wheel.getDisplayedValues());
        assertEquals(1, wheel.getValue());
        // OK reports the wheel's current value, 2, not the initial 1; Cancel on the second picker
        // reports its unchanged value 0 and leaves no dialog showing.
        wheel.setValue(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idleUi();

        ScorpioJNI.showPicker("Quality", choices, 0, 200, 200);
        GameHost.idleUi();
        game.textDialog.cancel();
        GameHost.idleUi();
        assertFalse(game.textDialog != null && game.textDialog.isShowing());
        assertEquals(Arrays.asList("updatePickerSelection(2)", "updatePickerSelection(0)"), EngineJournal.lines());
    }
}
