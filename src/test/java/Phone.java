/*
 * Starts crazyShopping in headless MicroEmulator, polls for conditions, and turns key lists into
 * key events, waiting after each until the game thread has done what the key asked.
 */
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts crazyShopping in MicroEmulator, waits, and presses keys on its game screen.
 */
final class Phone
{
  /**
   * Ends a crazyShopping still running and starts a fresh one, with a fresh in-memory record store.
   */
  static crazyShopping start()
  {
    MIDlet running = MIDletBridge.getCurrentMIDlet();
    if (running instanceof crazyShopping) {
      ((crazyShopping)running).exitGame();
    }
    Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "crazyShopping" });
    return (crazyShopping)MIDletBridge.getCurrentMIDlet();
  }
  
  /**
   * A fresh crazyShopping whose game screen shows the title.
   */
  static crazyShopping title()
    throws Exception
  {
    final crazyShopping app = start();
    waitFor(() -> (app.gameScreen != null) && (app.display.getCurrent() == app.gameScreen) && (app.gameScreen.stage == 1));
    return app;
  }
  
  static void waitFor(Callable<Boolean> condition)
    throws Exception
  {
    // Polls every 50 ms and gives up after 200 failed checks, about ten seconds.
    for (int i = 0; !condition.call(); i++)
    {
      if (i == 200) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(50L);
    }
  }
  
  /**
   * Presses each key, a KEY_NUM code or a game action, and waits for what it asked to load.
   */
  static void press(final GameScreen screen, int... keys)
    throws Exception
  {
    for (int key : keys)
    {
      // Number key codes start at KEY_NUM0 while game actions are small constants, so smaller
      // values are mapped to a key code first.
      screen.keyPressed(key >= GameScreen.KEY_NUM0 ? key : screen.getKeyCode(key));
      // Without this wait the next key would be dropped by keyPressed while the load is pending.
      waitFor(() -> (screen.stage == screen.nextStage) && (screen.reload < 0));
    }
  }
  
  /**
   * New game, then key 1 to the city, the second shop, buy, and home with the second task.
   */
  static GameScreen homeAtTask1(crazyShopping app)
    throws Exception
  {
    GameScreen screen = app.gameScreen;
    // FIRE starts a new game at task 0, key 1 is free then, RIGHT and FIRE open shop 1, FIRE buys
    // and raises the task to 1, and the last FIRE returns home.
    press(screen, GameScreen.FIRE, GameScreen.KEY_NUM1, GameScreen.RIGHT, GameScreen.FIRE, GameScreen.FIRE, GameScreen.FIRE);
    return screen;
  }
}
