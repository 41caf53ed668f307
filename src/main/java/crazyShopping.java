/*
 * MIDlet that shows the splash screen at launch and starts the game once the splash is done.
 * gameStarted tells startApp whether to show the splash, so resuming after the game has started
 * changes nothing on screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class crazyShopping
  extends MIDlet
{
  Display display = null;
  GameScreen gameScreen = null;
  SplashCanvas splashScreen = null;
  boolean gameStarted = false;
  
  public crazyShopping()
  {
    this.display = Display.getDisplay(this);
    // The splash thread starts here, so its timer runs from construction, before startApp shows
    // the splash.
    this.splashScreen = new SplashCanvas(this);
  }
  
  protected void startApp()
    throws MIDletStateChangeException
  {
    if (!this.gameStarted)
    {
      if (this.splashScreen == null) {
        this.splashScreen = new SplashCanvas(this);
      }
      this.display.setCurrent(this.splashScreen);
    }
  }
  
  protected void pauseApp() {}
  
  protected void destroyApp(boolean unconditional)
    throws MIDletStateChangeException
  {
    System.gc();
  }
  
  /**
   * Called by the splash thread when it finishes; the game then runs on its own thread.
   */
  public final void startGame()
  {
    System.out.println("MSG:  新游戏");
    this.gameStarted = true;
    this.gameScreen = new GameScreen(this);
    
    new Thread(this.gameScreen).start();
    
    this.display.setCurrent(this.gameScreen);
  }
  
  public final void exitGame()
  {
    try
    {
      System.out.println("MSG:退出游戏");
      destroyApp(true);
      notifyDestroyed();
    }
    catch (MIDletStateChangeException ex)
    {
      ex.printStackTrace();
    }
  }
}
