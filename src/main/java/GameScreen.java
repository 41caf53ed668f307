/*
 * Runs the game's screen from two threads: key events only set nextStage, reload and cursor
 * fields, and the thread in run applies them by unloading and loading ImageStore images, then
 * repaints every 100 ms. Because keyPressed ignores keys until stage equals nextStage and reload
 * is back to -1, at most one load is ever pending. Painting draws whatever the current stage's
 * images are, skipping nulls, with the help menu and any text page drawn on top. Continuing the
 * game past the payment gates depends on record stores whose mere existence marks a payment.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game: title menu, home, city, shops and dressing. Its own thread loads each stage's images
 * through ImageStore and repaints until running is cleared. Stage numbers are ImageStore's:
 * 1 title, 2 city, 3 home, 4 dress, 5 shop.
 */
final class GameScreen
  extends Canvas
  implements Runnable
{
  crazyShopping app = null;
  ImageStore images = null;
  String infoText = "需要发送两条短信才能继续游戏，是否发送？";
  boolean running = true;
  /**
   * Set just before the SMS form is shown: 1 when the FPaid gate stopped the player, 2 when the
   * SPaid gate did.
   */
  int payChoice = 0;
  
  /**
   * Starting at 0 against nextStage 1 makes the thread's first pass unload stage 0 and load the
   * title images.
   */
  int stage = 0;
  int nextStage = 1;
  /**
   * The stage that the title's second menu item returns to; it stays 0 until the help menu's
   * second item is used, so that item does nothing in a fresh game.
   */
  int menuStage = 0;
  /**
   * -1 means nothing pending; otherwise a furniture slot in stage 3 or a dress part in stage 4,
   * while in stage 5 any value reloads the player's shirt and body.
   */
  int reload = -1;
  int cursor = 0;
  /**
   * -1 while the help menu is closed, otherwise its highlighted item.
   */
  int helpCursor = -1;
  int part = 0;
  int gameId = 0;
  /**
   * Text shown over the whole screen; the next key only closes it.
   */
  String page = null;
  /**
   * Name of the item just bought; while set, the shop cursor is frozen and FIRE goes home.
   */
  String bought = null;
  
  /**
   * Index into ShopData.shopHints, raised on each purchase but never past the last hint, so paint
   * can always index it.
   */
  int task = 0;
  /**
   * shopOpened, groupIds (style 0..2 per furniture slot) and dressIds (four parts, 0..2 each) stay
   * null until a new game is started from the title.
   */
  boolean[] shopOpened = null;
  int[] groupIds = null;
  int[] dressIds = null;
  
  public GameScreen(crazyShopping app)
  {
    setFullScreenMode(true);
    this.app = app;
    this.images = new ImageStore();
  }
  
  /**
   * Creating an empty record store named by flag is the whole payment record; any failure is
   * printed and leaves nothing recorded.
   */
  static final void markPaid(String flag)
  {
    try
    {
      RecordStore.openRecordStore(flag, true).closeRecordStore();
      System.out.println("MSG:" + flag);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Opening without create throws when no such store exists, so every exception reads as unpaid.
   */
  static final boolean isPaid(String flag)
  {
    try
    {
      RecordStore.openRecordStore(flag, false).closeRecordStore();
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
  
  public final void run()
  {
    while (this.running)
    {
      // Reloads belong to the stage they were asked in, so they run before a stage change.
      if (this.reload >= 0)
      {
        if (this.stage == 3) {
          this.images.reloadGroupImage(this.reload, this.groupIds[this.reload]);
        } else if (this.stage == 4) {
          this.images.reloadDressImage(this.dressIds, this.reload);
        } else {
          this.images.reloadPlayerShirt(this.dressIds);
          this.images.reloadPlayerBody(1);
        }
        this.reload = -1;
      }
      // The old stage's images are freed before the new ones load, and stage changes only after
      // loading, so keys stay blocked for the whole load.
      if (this.nextStage != this.stage)
      {
        this.images.unloadImages(this.stage);
        switch (this.nextStage)
        {
        case 1: 
          this.images.loadTitleImages();
          break;
        case 2: 
          this.images.loadCityImages();
          break;
        case 3: 
          this.images.loadMainImages(this.dressIds, this.shopOpened, this.groupIds);
          break;
        case 4: 
          this.images.loadDressImages(this.dressIds);
          break;
        case 5: 
          this.images.loadGameImages(this.gameId, this.dressIds);
        }
        this.stage = this.nextStage;
      }
      repaint();
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException e) {}
    }
    System.out.println("game end");
  }
  
  /**
   * Resetting the cursor lets the next stage's list start at its first item; the switch itself
   * happens on the game thread.
   */
  private final void goTo(int stageId)
  {
    this.cursor = 0;
    this.nextStage = stageId;
  }
  
  private final void exit()
  {
    this.running = false;
    this.app.exitGame();
  }
  
  /**
   * UP or LEFT moves back, DOWN or RIGHT forward, wrapping around count items.
   */
  private static int step(int value, int count, int action)
  {
    // Adding count before subtracting keeps the remainder non-negative: value 0 with count 7 gives
    // 6, not -1.
    if ((action == UP) || (action == LEFT)) {
      return (value + count - 1) % count;
    }
    if ((action == DOWN) || (action == RIGHT)) {
      return (value + 1) % count;
    }
    return value;
  }
  
  protected final void keyPressed(int keyCode)
  {
    // Keys wait while the game thread is still loading what the last key asked for.
    if ((this.nextStage != this.stage) || (this.reload >= 0)) {
      return;
    }
    int action = getGameAction(keyCode);
    // The checks run in priority order: an open page, then the help menu, then number keys, then
    // FIRE, then cursor movement for the current stage.
    if (this.page != null)
    {
      this.page = null;
    }
    else if (this.helpCursor >= 0)
    {
      // On FIRE, item 0 just closes the menu, item 1 closes it and goes to the title while
      // remembering the stage, 2 shows help text, 3 exits.
      if (action != FIRE) {
        this.helpCursor = step(this.helpCursor, ShopData.helpMenuItems.length, action);
      } else if (this.helpCursor == 2) {
        this.page = ShopData.helpText;
      } else if (this.helpCursor == 3) {
        exit();
      }
      else
      {
        if (this.helpCursor == 1)
        {
          this.menuStage = this.stage;
          goTo(1);
        }
        this.helpCursor = -1;
      }
    }
    else if ((keyCode == KEY_NUM0) && (this.stage > 1))
    {
      this.helpCursor = 0;
    }
    else if ((keyCode == KEY_NUM1) && (this.stage == 3))
    {
      // Going on past the first task, and again past the fifth, needs a recorded SMS payment.
      if ((this.task >= 1) && !isPaid("FPaid")) {
        this.payChoice = 1;
      } else if ((this.task >= 4) && !isPaid("SPaid")) {
        this.payChoice = 2;
      }
      else
      {
        goTo(2);
        return;
      }
      // The game stays on stage 3 behind the form, so paying or giving up is left to the form.
      this.app.display.setCurrent(new SmsConfirmForm(this.app));
    }
    else if ((keyCode == KEY_NUM3) && (this.stage == 3))
    {
      goTo(4);
    }
    else if (action == FIRE)
    {
      fire();
    }
    else if (this.stage == 1)
    {
      this.cursor = step(this.cursor, ShopData.mainMenuItems.length, action);
    }
    else if (this.stage == 2)
    {
      this.cursor = step(this.cursor, this.images.cityImages.length, action);
    }
    else if (this.stage == 3)
    {
      this.cursor = step(this.cursor, this.shopOpened.length, action);
    }
    else if ((this.stage == 5) && (this.bought == null))
    {
      this.cursor = step(this.cursor, this.images.gameSprites.length, action);
    }
    else if ((this.stage == 4) && ((action == UP) || (action == DOWN)))
    {
      // UP and DOWN pick the part, LEFT and RIGHT change its style.
      this.part = step(this.part, this.dressIds.length, action);
    }
    else if (this.stage == 4)
    {
      // Stepping over four values leaves 3 for a step past either end of 0..2, which is refused.
      int id = step(this.dressIds[this.part], 4, action);
      // Example: style 0 with LEFT gives 3 and is refused; style 1 with RIGHT gives 2, is stored,
      // and that part is queued for reload.
      if ((id <= 2) && (id != this.dressIds[this.part]))
      {
        this.dressIds[this.part] = id;
        this.reload = this.part;
      }
    }
  }
  
  private final void fire()
  {
    switch (this.stage)
    {
    case 1: 
      if (this.cursor == 0)
      {
        // Item 0 starts a new game: all progress arrays are rebuilt, sized from
        // ShopData.furniturePositions, with four dress parts.
        this.task = 0;
        this.shopOpened = new boolean[ShopData.furniturePositions.length];
        this.groupIds = new int[ShopData.furniturePositions.length];
        this.dressIds = new int[4];
        this.bought = null;
        goTo(3);
      }
      else if (this.cursor == 1)
      {
        if (this.menuStage > 0) {
          goTo(this.menuStage);
        }
      }
      else if (this.cursor == 2)
      {
        // Flips the label between the two strings, which is the sound setting's state here.
        ShopData.mainMenuItems[2] = ShopData.mainMenuItems[2].equals("声音：关") ? "声音：开" : "声音：关";
      }
      else if (this.cursor == 6)
      {
        exit();
      }
      else
      {
        // Items 3 to 5 map to intro, help and about text: cursor 4 gives index 1, the help text.
        this.page = new String[] { ShopData.introText, ShopData.helpText, ShopData.aboutText }[this.cursor - 3];
      }
      break;
    case 2: 
      // City item 0 leads home; any other item opens the shop stage, with gameId telling
      // ImageStore which shop.
      this.gameId = this.cursor;
      goTo(this.cursor == 0 ? 3 : 5);
      break;
    case 3: 
      if (this.shopOpened[this.cursor])
      {
        // Only opened pieces change style, cycling 0, 1, 2, 0.
        this.groupIds[this.cursor] = (this.groupIds[this.cursor] + 1) % 3;
        this.reload = this.cursor;
      }
      break;
    case 4: 
      goTo(3);
      break;
    case 5: 
      if (this.bought != null)
      {
        this.bought = null;
        goTo(3);
        break;
      }
      // The slot opened is the one numbered by the task, whatever item was bought: the first
      // purchase opens slot 0.
      if (this.task < this.shopOpened.length) {
        this.shopOpened[this.task] = true;
      }
      if (this.task < ShopData.shopHints.length - 1) {
        this.task += 1;
      }
      this.bought = this.images.gameNames[this.cursor];
      // In stage 5 any reload value makes the thread reload the player's shirt and body.
      this.reload = 0;
    }
  }
  
  private static void draw(Graphics g, Image image, int x, int y)
  {
    // A stage's images are null while it loads or unloads, or where a load failed.
    if (image != null) {
      g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
  
  /**
   * Layers are drawn from the body up, so later images cover earlier ones.
   */
  private final void drawPlayer(Graphics g, int x, int y)
  {
    draw(g, this.images.playerBody, x, y);
    draw(g, this.images.playerBase, x, y);
    draw(g, this.images.playerTop, x, y);
    draw(g, this.images.playerAccessories[0], x, y);
    draw(g, this.images.playerAccessories[1], x, y);
    draw(g, this.images.dressHat, x, y);
    draw(g, this.images.dressShirt, x, y);
    draw(g, this.images.dressPants, x, y);
    draw(g, this.images.dressShoes[0], x, y);
    draw(g, this.images.dressShoes[1], x, y);
  }
  
  /**
   * Draws the items one a line from y, centred, the chosen one in red.
   */
  private final void drawMenu(Graphics g, String[] items, int chosen, int y)
  {
    int lineHeight = g.getFont().getHeight() + 2;
    g.setColor(16777215);
    // A white band behind the items keeps them readable over stage images.
    g.fillRect(0, y, getWidth(), items.length * lineHeight);
    for (int i = 0; i < items.length; i++)
    {
      g.setColor(i == chosen ? 16711680 : 0);
      g.drawString(items[i], getWidth() / 2, y + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
    }
    g.setColor(0);
  }
  
  /**
   * Draws the text from y, wrapped to the screen width.
   */
  private final void drawText(Graphics g, String text, int y)
  {
    Font font = g.getFont();
    int start = 0;
    // Each line grows until one more character would pass the width less 8, leaving 4-pixel
    // margins, then the line is drawn and the next starts there; the final partial line is drawn
    // when end reaches the text's length.
    for (int end = 1; end <= text.length(); end++) {
      if ((end == text.length()) || (font.substringWidth(text, start, end + 1 - start) > getWidth() - 8))
      {
        g.drawSubstring(text, start, end - start, 4, y, Graphics.TOP | Graphics.LEFT);
        y += font.getHeight();
        start = end;
      }
    }
  }
  
  protected final void paint(Graphics g)
  {
    int width = getWidth();
    int height = getHeight();
    // The same line height as drawMenu, so the frame at y 20 plus cursor times this lands on the
    // chosen menu line.
    int lineHeight = g.getFont().getHeight() + 2;
    g.setColor(16777215);
    g.fillRect(0, 0, width, height);
    g.setColor(0);
    switch (this.stage)
    {
    case 1: 
      draw(g, this.images.titleImage, 0, 0);
      drawMenu(g, ShopData.mainMenuItems, this.cursor, 20);
      draw(g, this.images.frameImage, 4, 20 + this.cursor * lineHeight);
      break;
    case 2: 
      draw(g, this.images.frontImage, 0, 0);
      draw(g, this.images.fontImage, 0, 0);
      for (int i = 0; i < this.images.cityImages.length; i++) {
        // Icons sit at fifths of the width: item 0 at width / 5 - 8, and the marker above uses the
        // same x.
        draw(g, this.images.cityImages[i], (i + 1) * width / 5 - 8, height / 2);
      }
      draw(g, this.images.berImage, (this.cursor + 1) * width / 5 - 8, height / 2 - 20);
      break;
    case 3: 
      draw(g, this.images.commonImage, 0, 0);
      for (int i = 0; i < this.shopOpened.length; i++)
      {
        // A row's x,y for style g are at columns 1 + 2g and 2 + 2g: style 1 reads columns 3 and 4.
        int x = ShopData.furniturePositions[i][1 + 2 * this.groupIds[i]];
        int y = ShopData.furniturePositions[i][2 + 2 * this.groupIds[i]];
        if (this.shopOpened[i]) {
          draw(g, this.images.groupImages[i], x, y);
        }
        if (i == this.cursor) {
          draw(g, this.images.handImage, x, y);
        }
      }
      draw(g, this.images.playerImage, width / 2, height / 2);
      draw(g, this.images.dressImage, width / 2, height / 2);
      draw(g, this.images.goCityImage, width - 20, 4);
      draw(g, this.images.msgBoxImage, 0, height - 4 * lineHeight);
      String hint = ShopData.shopHints[this.task];
      // Only the hint's part before the '^' is shown.
      drawText(g, hint.substring(0, hint.indexOf('^')), height - 4 * lineHeight);
      break;
    case 4: 
      draw(g, this.images.iconImage, 4, 4);
      draw(g, this.images.shadowImage, 24, height / 2 + 16);
      drawPlayer(g, 24, height / 2);
      draw(g, this.images.changeFrameImage, width / 2, 20 + this.part * 24);
      draw(g, this.images.leftArrowImage, width / 2 - 20, 20 + this.part * 24);
      draw(g, this.images.rightArrowImage, width / 2 + 20, 20 + this.part * 24);
      break;
    case 5: 
      draw(g, this.images.gameCommonImage, 0, 0);
      for (int i = 0; i < this.images.publicImages.length; i++) {
        draw(g, this.images.publicImages[i], width - 20, 4 + i * 20);
      }
      String[] names = new String[this.images.gameSprites.length];
      for (int i = 0; i < names.length; i++)
      {
        draw(g, this.images.gameSprites[i], 4 + i * 20, 4);
        // Prices are appended only in shop 1.
        names[i] = this.images.gameNames[i] + (this.gameId == 1 ? " " + ShopData.prices[i] : "");
      }
      draw(g, this.images.gameBerImage, 4 + this.cursor * 20, 22);
      drawMenu(g, names, this.cursor, 40);
      drawPlayer(g, 4, height - 40);
      if (this.bought != null) {
        g.drawString(this.bought, width / 2, height - lineHeight, Graphics.HCENTER | Graphics.TOP);
      }
      break;
    }
    // The help menu and page are drawn after the stage so they cover it; a page blanks the whole
    // screen first.
    if (this.helpCursor >= 0) {
      drawMenu(g, ShopData.helpMenuItems, this.helpCursor, 20);
    }
    if (this.page != null)
    {
      g.setColor(16777215);
      g.fillRect(0, 0, width, height);
      g.setColor(0);
      drawText(g, this.page, 4);
    }
  }
}
