/*
 * Drives a real crazyShopping under MicroEmulator through Phone, pressing keys on its GameScreen
 * and checking its fields and images: start-up from the splash, the title menu, and a full round
 * of shopping, furnishing and dressing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class CrazyShoppingTest
{
  @Test
  public void splashHandsOverToGameScreenWhichResumeKeeps()
    throws Exception
  {
    final crazyShopping app = Phone.start();
    Phone.waitFor(() -> app.display.getCurrent() == app.splashScreen);
    Phone.waitFor(() -> (app.gameScreen != null) && (app.display.getCurrent() == app.gameScreen));
    Phone.waitFor(() -> app.gameScreen.images.titleImage != null);
    // Calling startApp again, as on a resume, must leave the game screen current.
    app.startApp();
    Thread.sleep(200L);
    assertSame(app.gameScreen, app.display.getCurrent());
  }
  
  @Test
  public void mainMenuTogglesSoundOpensPagesAndExits()
    throws Exception
  {
    crazyShopping app = Phone.title();
    GameScreen screen = app.gameScreen;
    // Two DOWNs reach the sound item at cursor 2; the label starts as off, so the first FIRE turns
    // it on.
    Phone.press(screen, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
    assertEquals("声音：开", ShopData.mainMenuItems[2]);
    Phone.press(screen, Canvas.FIRE);
    assertEquals("声音：关", ShopData.mainMenuItems[2]);
    // Cursor 3 opens the intro page; the next key only closes it and leaves the cursor at 3.
    Phone.press(screen, Canvas.DOWN, Canvas.FIRE);
    assertEquals(ShopData.introText, screen.page);
    Phone.press(screen, Canvas.KEY_NUM1);
    assertNull(screen.page);
    assertEquals(3, screen.cursor);
    
    // Four UPs go 2, 1, 0 and then wrap to the last item, which exits.
    Phone.press(screen, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.FIRE);
    assertNull(MIDletBridge.getMIDletContext(app));
    assertFalse(screen.running);
  }
  
  @Test
  public void oneRoundBuysFurnitureSwitchesStyleDressesAndContinues()
    throws Exception
  {
    crazyShopping app = Phone.title();
    GameScreen screen = app.gameScreen;
    Phone.press(screen, Canvas.FIRE);
    assertEquals(3, screen.stage);
    assertEquals(0, screen.task);
    Phone.press(screen, Canvas.KEY_NUM1);
    assertEquals(2, screen.stage);
    // Two RIGHTs choose city item 2, whose shop uses the food category names.
    Phone.press(screen, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
    assertEquals(5, screen.stage);
    assertSame(ShopData.foodCategories, screen.images.gameNames);
    Phone.press(screen, Canvas.LEFT, Canvas.FIRE);
    assertEquals("生活用品", screen.bought);
    assertEquals(1, screen.task);
    Phone.press(screen, Canvas.FIRE);
    assertEquals(3, screen.stage);
    // The first purchase was made at task 0, so slot 0 opened and slot 1 did not.
    assertTrue(screen.shopOpened[0]);
    assertFalse(screen.shopOpened[1]);
    Image piece = screen.images.groupImages[0];
    assertNotNull(piece);
    
    // FIRE on an opened slot moves it to style 1 and the reload replaces its image.
    Phone.press(screen, Canvas.FIRE);
    assertEquals(1, screen.groupIds[0]);
    assertNotSame(piece, screen.images.groupImages[0]);
    assertNotNull(screen.images.groupImages[0]);
    // Slot 1 is still closed, so FIRE leaves its style at 0.
    Phone.press(screen, Canvas.RIGHT, Canvas.FIRE);
    assertEquals(0, screen.groupIds[1]);
    
    Phone.press(screen, Canvas.KEY_NUM3);
    assertEquals(4, screen.stage);
    Image hat = screen.images.dressHat;
    Phone.press(screen, Canvas.RIGHT);
    assertEquals(1, screen.dressIds[0]);
    assertNotSame(hat, screen.images.dressHat);
    // The first LEFT goes back to 0; the second would give 3 and is refused, so the hat stays at
    // 0.
    Phone.press(screen, Canvas.LEFT, Canvas.LEFT);
    assertEquals(0, screen.dressIds[0]);
    
    // Help item 1 goes to the title remembering stage 4, and the title's Continue item then
    // returns to dressing.
    Phone.press(screen, Canvas.KEY_NUM0, Canvas.DOWN, Canvas.FIRE);
    assertEquals(1, screen.stage);
    assertEquals(-1, screen.helpCursor);
    Phone.press(screen, Canvas.DOWN, Canvas.FIRE);
    assertEquals(4, screen.stage);
  }
}
