/*
 * Offered after a failed payment send. Retry repeats the send on a new thread, and Back returns to
 * the confirm form. It keeps no count of its own but tops up the confirm form's sendCount to two,
 * so a message that already went out is not sent again. Each further failure shows a new retry
 * form for the same confirm form, so the player can keep retrying.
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

public final class SmsRetryForm
  extends Form
  implements CommandListener, Runnable
{
  private Command retryCommand;
  private Command cancelCommand;
  MessageConnection smsConnection;
  crazyShopping app = null;
  /**
   * Source of sendCount and of the app; every retry form made from it shares that state.
   */
  SmsConfirmForm confirmForm = null;
  
  public SmsRetryForm(SmsConfirmForm form)
  {
    super("");
    this.confirmForm = form;
    this.app = form.app;
    
    append("发送短信失败，是否重试?");
    this.retryCommand = new Command("重试", Command.OK, 1);
    this.cancelCommand = new Command("返回", Command.BACK, 1);
    addCommand(this.retryCommand);
    addCommand(this.cancelCommand);
    setCommandListener(this);
  }
  
  public final void run()
  {
    try
    {
      this.smsConnection = (MessageConnection)Connector.open("sms://10001000");

      TextMessage txtMsg = (TextMessage)this.smsConnection.newMessage("text");
      
      txtMsg.setPayloadText("PAYMENT_CODE_PLACEHOLDER");
      
      // Only send as many messages as are still missing from the two required
      if (this.confirmForm.sendCount < 2)
      {
        this.smsConnection.send(txtMsg);
        this.confirmForm.sendCount += 1;
        System.out.println("the times33333 is: " + this.confirmForm.sendCount);
      }
      if (this.confirmForm.sendCount < 2)
      {
        this.smsConnection.send(txtMsg);
        this.confirmForm.sendCount += 1;
        System.out.println("the times44444 is: " + this.confirmForm.sendCount);
      }
      this.smsConnection.close();
      // Same payment rule as the confirm form. If sendCount is already 2 when run starts, both
      // sends are skipped and the payment is just recorded again.
      if ((this.confirmForm.app.gameScreen.payChoice == 1) && (this.confirmForm.sendCount == 2))
      {
        GameScreen.markPaid("FPaid");
      }
      else if ((this.confirmForm.app.gameScreen.payChoice == 2) && (this.confirmForm.sendCount == 2))
      {
        GameScreen.markPaid("SPaid");
      }
    }
    catch (Exception e)
    {
    	try{
            if(smsConnection != null)
                smsConnection.close();
            }
            catch(Exception closeException) { }
      System.out.println("22222222222222");
      
      // A fresh form bound to the same confirmForm keeps the count carried over from earlier
      // tries.
      this.confirmForm.app.display.setCurrent(new SmsRetryForm(this.confirmForm));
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
    if (c == this.retryCommand)
    {
      new Thread(this).start();
      Alert sendingAlert = new Alert("Sending...", null, null, AlertType.INFO);
      sendingAlert.setString("短信发送中 ......");
      sendingAlert.setTimeout(5000);
      // The alert shows for five seconds, then the game screen, while run works in the background.
      this.confirmForm.app.display.setCurrent(sendingAlert, this.confirmForm.app.gameScreen);
    }
    else if (c == this.cancelCommand)
    {
      // Back returns to the yes/no form, where the player can pay or give up.
      this.confirmForm.app.display.setCurrent(this.confirmForm);
    }
  }
}
