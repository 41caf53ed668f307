/*
 * Full-screen start screen that shows a logo and then a waiting message before handing over to the
 * game. Its own thread, started by the constructor, steps a small state machine every 500 ms. Each
 * state swaps logoImage and sets how long to wait before the next step, and paint only draws
 * whatever logoImage holds, centered. When the state reaches -1 the loop ends, the image is
 * dropped and app.startGame is called.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas
  extends Canvas
  implements Runnable
{
  crazyShopping app = null;
  /**
   * Runs 1, 2, 3, then -1 to stop. The constructor starts at 2, so the first image shown is the
   * one at offset 0 of common.bin.
   */
  int state;
  /**
   * Fixed drawing area: paint fills and centers within 128 by 128 rather than the real screen
   * size.
   */
  int width = 128;
  int height = 128;
  Image logoImage = null;
  boolean running = true;
  
  ResourceLoader loader = null;
  
  public SplashCanvas(crazyShopping app)
  {
    setFullScreenMode(true);
    
    this.state = 2;
    this.app = app;
    this.loader = new ResourceLoader();
    
    new Thread(this).start();
  }
  
  protected final void paint(Graphics g)
  {
    g.setColor(16777215);
    g.fillRect(0, 0, this.width, this.height);
    if (this.logoImage != null) {
      g.drawImage(this.logoImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
  
  public final void run()
  {
    long timestamp = 0L;
    
    while (this.running) {
      try
      {
        // A step runs only once its deadline has passed, and the first pass, with timestamp 0,
        // runs at once. If a load throws, the state and deadline stay the same and the step is
        // tried again on the next pass.
        if (timestamp < System.currentTimeMillis()) {
          if (this.state == 1)
          {
            this.logoImage = null;
            this.logoImage = Image.createImage("/logo-published.png");
            this.state = 2;
            timestamp = System.currentTimeMillis() + 2000L;
          }
          else if (this.state == 2)
          {
            this.logoImage = null;
            this.logoImage = this.loader.loadImage("common.bin", 0);
            this.state = 3;
            timestamp = System.currentTimeMillis() + 2000L;
          }
          else if (this.state == 3)
          {
            this.logoImage = null;
            this.logoImage = Image.createImage(128, 128);
            Graphics g = this.logoImage.getGraphics();
            // Drawn into a mutable image that the next paint shows.
            g.drawString("请等待...", this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.TOP);
            
            this.state = -1;
            // With the 500 ms sleep, the loop stops on the pass after the waiting text has been
            // painted.
            timestamp = System.currentTimeMillis() + 10L;
          }
          else if (this.state == -1)
          {
            this.running = false;
          }
        }
        repaint();
        Thread.sleep(500L);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    this.logoImage = null;
    // Runs on this thread rather than the UI thread; startGame makes the game screen current.
    this.app.startGame();
    System.out.println("logo end");
  }
}
