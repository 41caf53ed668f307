/*
 * Loads and drops the game's images in groups, one group per screen, keeping each image in a field
 * that drawing code reads. Most images come from PNG resources through Image.createImage; a few
 * come out of packed .bin files through ResourceLoader.loadImage, given a file name and a numeric
 * offset. Each load method fills its group, and unloadImages(stageId) nulls the same group again
 * and then calls System.gc, so callers pair a load with the matching unload when leaving a screen.
 * Some fields, such as the arrows and the player and dress parts, belong to more than one group,
 * so unloading one group can clear images that another group loaded. When a load throws, the error
 * is printed and the fields after the failing one keep their earlier values.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class ImageStore
{
  Image[] panelImages = null;
  
  Image titleImage = null;
  Image frameImage = null;
  Image fontImage = null;
  Image frontImage = null;
  Image[] cityImages = null;
  Image berImage = null;
  /**
   * Offsets into the group .bin files. The row is the group id, using the same index as
   * groupFileNames, and the column is the shop slot, so each group has an offset for each of six
   * slots.
   */
  int[][] offsetTable = { { 0, 2790, 2047, 1509, 822, 596 }, { 2510, 1658, 916, 629, 0, 3728 }, { 2475, 1727, 1072, 701, 0, 3332 } };
  final String[] groupFileNames = { "group1.bin", "group2.bin", "group3.bin" };
  Image commonImage = null;
  Image msgBoxImage = null;
  Image handImage = null;
  Image mouseImage = null;
  Image rightArrowImage = null;
  Image leftArrowImage = null;
  Image[] groupImages = null;
  Image goCityImage = null;
  Image playerImage = null;
  Image dressImage = null;
  Image changeFrameImage = null;
  Image shadowImage = null;
  Image iconImage = null;
  Image[] gameSprites = null;
  Image[] publicImages = null;
  Image gameCommonImage = null;
  Image gameBerImage = null;
  
  /**
   * Name list that loadGameImages chooses for the current game id; it keeps its previous value
   * when the id is not 1, 2 or 3.
   */
  String[] gameNames = null;
  
  Image playerBody = null;
  Image playerBase = null;
  Image playerTop = null;
  Image[] playerAccessories = null;
  Image dressHat = null;
  Image dressShirt = null;
  Image dressPants = null;
  Image[] dressShoes = null;
  ResourceLoader loader = null;
  
  public ImageStore()
  {
    this.loader = new ResourceLoader();
    
    this.cityImages = new Image[4];
    // One slot per furniture position. loadMainImages uses the same index as an offsetTable
    // column, so this length must not exceed six.
    this.groupImages = new Image[ShopData.furniturePositions.length];
    this.gameSprites = new Image[5];
    this.publicImages = new Image[4];
    this.playerBody = null;
    this.playerBase = null;
    this.playerTop = null;
    // Two slots: the dressing screen fills only index 0, while the mini game fills both.
    this.playerAccessories = new Image[2];
    this.dressHat = null;
    this.dressShirt = null;
    this.dressPants = null;
    // Same split as playerAccessories: the dressing screen fills index 0 and the mini game fills
    // both.
    this.dressShoes = new Image[2];
    this.panelImages = new Image[3];
  }
  
  /**
   * Loads the title art from zhongewen.bin at offset 3909, plus the text frame; unloadImages(1)
   * clears both.
   */
  public final void loadTitleImages()
  {
    try
    {
      this.titleImage = this.loader.loadImage("zhongewen.bin", 3909);
      this.frameImage = Image.createImage("/res/img/main/textFram.png");
    }
    catch (IOException e)
    {
      System.out.println("\t mc1()");
      e.printStackTrace();
    }
  }
  
  /**
   * Loads the city screen: the font strip from the start of zhongewen.bin, the bar, the front and
   * four city pictures. The frame is loaded again here because unloadImages(1) clears it, while
   * unloadImages(2) leaves it in place.
   */
  public final void loadCityImages()
  {
    try
    {
      this.fontImage = this.loader.loadImage("zhongewen.bin", 0);
      this.berImage = Image.createImage("/res/img/city/ber.png");
      this.frontImage = Image.createImage("/res/img/city/fr.png");
      this.cityImages[0] = Image.createImage("/res/img/city/ja.png");
      this.cityImages[1] = Image.createImage("/res/img/city/xc.png");
      this.cityImages[2] = Image.createImage("/res/img/city/cs.png");
      this.cityImages[3] = Image.createImage("/res/img/city/bh.png");
      this.frameImage = Image.createImage("/res/img/main/textFram.png");
    }
    catch (IOException e)
    {
      System.out.println("\t mc1()");
      e.printStackTrace();
    }
  }
  
  /**
   * Loads the home screen. isShopOpened and groupIds need an entry for each slot of groupImages,
   * and slots whose shop is not opened stay null. Each groupIds value must be 0 to 2, because it
   * picks both the .bin file and the offsetTable row.
   */
  public final void loadMainImages(int[] dressIds, final boolean[] isShopOpened, int[] groupIds)
  {
    System.out.println("加载");
    try
    {
      this.commonImage = this.loader.loadImage("common.bin", 7258);
      this.msgBoxImage = Image.createImage("/res/img/main/msgbox.png");
      this.handImage = Image.createImage("/res/img/home/hand.png");
      this.mouseImage = Image.createImage("/res/img/home/mouse.png");
      this.rightArrowImage = Image.createImage("/res/img/home/R.png");
      this.leftArrowImage = Image.createImage("/res/img/home/L.png");
      this.goCityImage = Image.createImage("/res/img/home/gocity.png");
      for (int i = 0; i < this.groupImages.length; i++) {
        if (isShopOpened[i]) {
          // Example: groupIds[2] = 1 reads group2.bin at offsetTable[1][2] = 916. An index out of
          // range throws ArrayIndexOutOfBoundsException, which this IOException catch does not
          // handle.
          this.groupImages[i] = this.loader.loadImage(this.groupFileNames[groupIds[i]], this.offsetTable[groupIds[i]][i]);
        }
      }
      this.playerImage = Image.createImage("/res/img/dress/player/0/0.png");
      // Uses the same folder as the hat in loadDressImages, so only dressIds[0] is read here.
      this.dressImage = Image.createImage("/res/img/dress/0/" + dressIds[0] + ".png");
      System.out.println("MSG:\t加载完成!");
    }
    catch (IOException e)
    {
      System.out.println("\t m3()");
      e.printStackTrace();
    }
  }
  
  /**
   * Swaps one shop slot's picture for another group's, using the same file and offset lookup as
   * loadMainImages. The slot is cleared and the collector runs first, so the old and new images
   * need not be held at the same time; if the load fails, the slot stays null.
   */
  public final void reloadGroupImage(int shopId, int groupId)
  {
    try
    {
      this.groupImages[shopId] = null;
      System.gc();
      this.groupImages[shopId] = this.loader.loadImage(this.groupFileNames[groupId], this.offsetTable[groupId][shopId]);
    }
    catch (Exception e)
    {
      System.out.println("mc3_b");
      e.printStackTrace();
    }
  }
  
  /**
   * Loads the dressing screen: the base player parts, and one image for each of dressIds[0] to
   * dressIds[3] (hat, shirt, pants, shoes), each at variant 0, plus the arrows and frame icons.
   * dressIds needs at least four entries.
   */
  public final void loadDressImages(int[] dressIds)
  {
    try
    {
      this.playerBody = Image.createImage("/res/img/dress/player/0/0.png");
      this.playerBase = Image.createImage("/res/img/dress/player/1.png");
      this.playerTop = Image.createImage("/res/img/dress/player/2/0.png");
      this.playerAccessories[0] = Image.createImage("/res/img/dress/player/3/0.png");
      this.dressHat = Image.createImage("/res/img/dress/0/" + dressIds[0] + ".png");
      this.dressShirt = Image.createImage("/res/img/dress/1/" + dressIds[1] + "/" + 0 + ".png");
      this.dressPants = Image.createImage("/res/img/dress/2/" + dressIds[2] + ".png");
      this.dressShoes[0] = Image.createImage("/res/img/dress/3/" + dressIds[3] + "/" + 0 + ".png");
      
      // The arrows also belong to the home group, so either unloadImages(3) or unloadImages(4)
      // clears them for both screens.
      this.rightArrowImage = Image.createImage("/res/img/home/R.png");
      this.leftArrowImage = Image.createImage("/res/img/home/L.png");
      this.changeFrameImage = Image.createImage("/res/img/home/chagef.png");
      this.shadowImage = Image.createImage("/res/img/home/ying.png");
      this.iconImage = Image.createImage("/res/img/home/0.png");
    }
    catch (Exception e)
    {
      System.out.println("/t\tmc4");
      e.printStackTrace();
    }
  }
  
  /**
   * Reloads one dress part after dressIds changed. Type 0 to 3 selects the hat, shirt, pants or
   * first shoe image, and any other type changes nothing. Each case frees the old image before
   * decoding the new one.
   */
  public final void reloadDressImage(int[] dressIds, int type)
  {
    try
    {
      switch (type)
      {
      case 0: 
        this.dressHat = null;
        System.gc();
        this.dressHat = Image.createImage("/res/img/dress/0/" + dressIds[0] + ".png");
        break;
      case 1: 
        this.dressShirt = null;
        System.gc();
        this.dressShirt = Image.createImage("/res/img/dress/1/" + dressIds[1] + "/" + 0 + ".png");
        break;
      case 2: 
        this.dressPants = null;
        System.gc();
        this.dressPants = Image.createImage("/res/img/dress/2/" + dressIds[2] + ".png");
        break;
      case 3: 
        this.dressShoes[0] = null;
        System.gc();
        this.dressShoes[0] = Image.createImage("/res/img/dress/3/" + dressIds[3] + "/" + 0 + ".png");
      }
    }
    catch (Exception e)
    {
      System.out.println("mc4_b");
      e.printStackTrace();
    }
  }
  
  /**
   * Loads one mini game. Ids 1, 2 and 3 choose the sprite folder, the offset of the game's shared
   * image in common.bin, and the name list from ShopData. For example, id 2 reads
   * /res/img/game/cs/0.png to 4.png and reads common.bin at offset 2877.
   */
  public final void loadGameImages(int gameId, int[] dressIds)
  {
    String path = null;
    int commonOffset = 0;
    switch (gameId)
    {
    case 1: 
      path = "/res/img/game/xc/";
      commonOffset = 814;
      this.gameNames = ShopData.treatNames;
      break;
    case 2: 
      path = "/res/img/game/cs/";
      commonOffset = 2877;
      this.gameNames = ShopData.foodCategories;
      break;
    case 3: 
      path = "/res/img/game/bh/";
      commonOffset = 4940;
      this.gameNames = ShopData.nonFoodCategories;
      break;
    }
    System.out.println("测试" + this.gameNames);
    try
    {
      this.gameCommonImage = this.loader.loadImage("common.bin", commonOffset);
      for (int i = 0; i < this.gameSprites.length; i++) {
        this.gameSprites[i] = Image.createImage(path + i + ".png");
      }
      System.out.println("测试1");
      for (int i = 0; i < this.publicImages.length; i++) {
        this.publicImages[i] = Image.createImage("/res/img/game/pub/" + i + ".png");
      }
      System.out.println("测试2");
      
      this.gameBerImage = Image.createImage("/res/img/game/ber.png");
      System.out.println("测试3");
      
      this.playerBody = Image.createImage("/res/img/dress/player/0/0.png");
      this.playerBase = Image.createImage("/res/img/dress/player/1.png");
      this.playerTop = Image.createImage("/res/img/dress/player/2/0.png");
      // Unlike the dressing screen, the game loads both accessory images, numbered from 1 rather
      // than 0, so only unloadImages(5) clears all of them.
      for (int i = 0; i < this.playerAccessories.length; i++) {
        this.playerAccessories[i] = Image.createImage("/res/img/dress/player/3/" + 
          (i + 1) + ".png");
      }
      this.dressHat = Image.createImage("/res/img/dress/0/" + dressIds[0] + ".png");
      this.dressShirt = Image.createImage("/res/img/dress/1/" + dressIds[1] + "/" + 0 + ".png");
      this.dressPants = Image.createImage("/res/img/dress/2/" + dressIds[2] + ".png");
      // Shoe frames for the game are variants 1 and 2 of the chosen shoe, where the dressing
      // screen uses variant 0.
      for (int i = 0; i < this.dressShoes.length; i++) {
        this.dressShoes[i] = Image.createImage("/res/img/dress/3/" + dressIds[3] + "/" + (
          i + 1) + ".png");
      }
    }
    catch (IOException e)
    {
      System.out.println("/t\tmc5()");
      e.printStackTrace();
    }
  }
  
  /**
   * Switches the player top and the shirt to variant 1, where the load methods use variant 0.
   * Errors are only printed.
   */
  public final void reloadPlayerShirt(int[] dressIds)
  {
    try
    {
      this.playerTop = null;
      this.dressShirt = null;
      System.gc();
      this.playerTop = Image.createImage("/res/img/dress/player/2/1.png");
      this.dressShirt = Image.createImage("/res/img/dress/1/" + dressIds[1] + "/" + 1 + ".png");
    }
    catch (Exception e)
    {
      System.out.println("mc5_B");
    }
  }
  
  /**
   * Replaces the player body with image number colorId from the player/0 folder; the load methods
   * use image 0.
   */
  public final void reloadPlayerBody(int colorId)
  {
    try
    {
      this.playerBody = null;
      System.gc();
      this.playerBody = Image.createImage("/res/img/dress/player/0/" + colorId + ".png");
    }
    catch (Exception e)
    {
      System.out.println("mc5_B");
    }
  }
  
  /**
   * Drops one group by stage id: 1 title, 2 city, 3 home, 4 dressing, 5 mini game, 7 panels. Stage
   * 6 and any other id clear nothing, but System.gc still runs.
   */
  public final void unloadImages(int stageId)
  {
    switch (stageId)
    {
    case 1: 
      this.titleImage = null;
      this.frameImage = null;
      System.out.println("un shut_1");
      break;
    case 2: 
      this.fontImage = null;
      this.berImage = null;
      this.cityImages[0] = null;
      this.cityImages[1] = null;
      this.cityImages[2] = null;
      this.cityImages[3] = null;
      this.frontImage = null;
      System.out.println("un shut_2");
      break;
    case 3: 
      this.commonImage = null;
      this.msgBoxImage = null;
      this.handImage = null;
      this.mouseImage = null;
      this.rightArrowImage = null;
      this.leftArrowImage = null;
      for (int i = 0; i < this.groupImages.length; i++) {
        this.groupImages[i] = null;
      }
      this.goCityImage = null;
      this.playerImage = null;
      this.dressImage = null;
      System.out.println("un shut_3");
      break;
    case 4: 
      this.dressHat = null;
      this.dressShirt = null;
      this.dressPants = null;
      // Only index 0 is cleared, matching what loadDressImages fills.
      this.dressShoes[0] = null;
      this.playerBody = null;
      this.playerBase = null;
      this.playerTop = null;
      this.playerAccessories[0] = null;
      this.rightArrowImage = null;
      this.leftArrowImage = null;
      this.changeFrameImage = null;
      this.shadowImage = null;
      this.iconImage = null;
      System.out.println("un shut_4");
      break;
    case 5: 
      this.gameCommonImage = null;
      for (int i = 0; i < this.gameSprites.length; i++) {
        this.gameSprites[i] = null;
      }
      for (int i = 0; i < this.publicImages.length; i++) {
        this.publicImages[i] = null;
      }
      this.gameBerImage = null;
      this.playerBody = null;
      this.playerBase = null;
      this.playerTop = null;
      for (int i = 0; i < this.playerAccessories.length; i++) {
        this.playerAccessories[i] = null;
      }
      this.dressHat = null;
      this.dressShirt = null;
      this.dressPants = null;
      for (int i = 0; i < this.dressShoes.length; i++) {
        this.dressShoes[i] = null;
      }
      System.out.println("un shut_5");
      break;
    case 6: 
    default: 
      break;
    case 7: 
      this.panelImages[0] = null;
      this.panelImages[1] = null;
      this.panelImages[2] = null;
      System.out.println("un shut_7");
    }
    System.gc();
  }
}
