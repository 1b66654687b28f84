package com.ea.simpsons;

import android.view.View;
import android.view.ViewGroup;

import com.ea.simpsons.stubs.EngineJournal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the game from its launcher in the host, then prints what the game screen
 * holds and what the engine received. Kept out of the default test run; run it with
 * mvn test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher
{
    @Test
    public void start()
    {
        SimpsonsActivity game = GameHost.launch().get();
        View decor = game.getWindow().getDecorView();
        System.out.println("== Game screen: " + game.getClass().getSimpleName() + " (system UI flags 0x"
                + Integer.toHexString(decor.getSystemUiVisibility()) + ")");
        print(decor, "  ");
        System.out.println("== Engine journal");
        for (String line : EngineJournal.lines())
        {
            System.out.println("  " + line);
        }
    }

    private static void print(View view, String indent)
    {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
