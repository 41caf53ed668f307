/*
 * Yes/no form that asks the player to pay by text message before the game can go on. Choosing yes
 * starts run on a new thread, which sends the same message twice, counting each send in sendCount,
 * and records payment through GameScreen.markPaid once both have gone out. A failed send opens
 * SmsRetryForm, which reads and updates this form's sendCount. Choosing no replaces the game
 * screen with a new one.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsConfirmForm
  extends Form
  implements CommandListener, Runnable
{
  private Command yesCommand;
  private Command noCommand;
  MessageConnection smsConnection;
  crazyShopping app = null;
  /**
   * Number of messages sent so far. It is shared with SmsRetryForm, so a retry sends only the
   * messages still missing, and it is never reset here.
   */
  int sendCount = 0;
  
  public SmsConfirmForm(crazyShopping mainApp)
  {
    super("");
    this.app = mainApp;
    
    // app.gameScreen must already exist, because its infoText becomes the form's text.
    append(mainApp.gameScreen.infoText);
    this.yesCommand = new Command("是", Command.OK, 1);
    this.noCommand = new Command("否", Command.CANCEL, 1);
    addCommand(this.yesCommand);
    addCommand(this.noCommand);
    setCommandListener(this);
  }
  
  /**
   * Stops the running game loop by clearing its running flag, then builds and starts a fresh
   * GameScreen. gameStarted is set so that startApp does not bring the splash back.
   */
  private void restartGame()
  {
    this.app.gameScreen.running = false;
    this.app.gameScreen = null;
    this.app.gameStarted = true;
    this.app.gameScreen = new GameScreen(this.app);
    
    new Thread(this.app.gameScreen).start();
  }
  
  public final void run()
  {
    try
    {
      this.smsConnection = (MessageConnection)Connector.open("sms://10001000");
      TextMessage txtMsg = (TextMessage)this.smsConnection.newMessage("text");
      
      txtMsg.setPayloadText("PAYMENT_CODE_PLACEHOLDER");
      
      this.smsConnection.send(txtMsg);
      this.sendCount += 1;
      this.smsConnection.send(txtMsg);
      this.sendCount += 1;
      this.smsConnection.close();
      // Payment is recorded only for payChoice 1 (FPaid) or 2 (SPaid) with both sends done; any
      // other choice sends but records nothing.
      if ((this.app.gameScreen.payChoice == 1) && (this.sendCount == 2)) {
        GameScreen.markPaid("FPaid");
      } else if ((this.app.gameScreen.payChoice == 2) && (this.sendCount == 2)) {
        GameScreen.markPaid("SPaid");
      }
    }
    catch (Exception e)
    {
      System.out.println("the exception is:  " + e);
      // Example: the first send succeeds and the second throws, so sendCount is 1 and the retry
      // form sends one more message.
      this.app.display.setCurrent(new SmsRetryForm(this));
    }
    finally
    {
      try
      {
        if (this.smsConnection != null) {
          this.smsConnection.close();
        }
      }
      catch (Exception ignored) {}
    }
  }
  
  public final void commandAction(Command c, Displayable d)
  {
    if (c == this.yesCommand)
    {
      // The send runs on its own thread so the UI thread stays free; the alert shows for five
      // seconds, then the game screen.
      new Thread(this).start();
      Alert sendingAlert = new Alert("Sending...", null, null, AlertType.INFO);
      sendingAlert.setString("短信发送中 ......");
      
      sendingAlert.setTimeout(5000);
      this.app.display.setCurrent(sendingAlert, this.app.gameScreen);
    }
    else if (c == this.noCommand)
    {
      restartGame();
      
      Alert giveUpAlert = new Alert("提示", null, null, AlertType.INFO);
      giveUpAlert.setString("很抱歉！您选择了放弃，您不能继续游戏！");
      giveUpAlert.setTimeout(4000);
      
      this.app.display.setCurrent(giveUpAlert, this.app.gameScreen);
    }
  }
}
