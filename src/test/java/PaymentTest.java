/*
 * Checks the SMS payment gates by replacing the emulator's sms connector with a proxy that counts
 * sends and can fail a chosen attempt. Each test walks a fresh game to task 1, fires the payment
 * forms' commands through reflection, and checks whether the FPaid or SPaid record store came to
 * exist.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public class PaymentTest
{
  /**
   * opened keeps the URL asked for, attempts counts every send call including failed ones, sent
   * counts successful ones; failingAttempt 0 never fails because attempts starts counting at 1.
   */
  String opened = null;
  int attempts = 0;
  int sent = 0;
  int failingAttempt = 0;
  
  /**
   * The test's own sms connection: it counts text messages sent, and fails the failingAttempt-th.
   */
  final ConnectorAdapter connector = new ConnectorAdapter()
  {
    public Connection open(String name, int mode, boolean timeouts)
    {
      PaymentTest.this.opened = name;
      // newMessage returns a TextMessage proxy whose methods all return null; attempts is raised
      // before the check, so failingAttempt 2 makes the second send throw.
      return (Connection)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { MessageConnection.class }, (proxy, method, args) -> {
        if (method.getName().equals("newMessage")) {
          return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { TextMessage.class }, (message, call, values) -> null);
        }
        if (method.getName().equals("send") && (++PaymentTest.this.attempts == PaymentTest.this.failingAttempt)) {
          throw new IOException("no signal");
        }
        if (method.getName().equals("send")) {
          PaymentTest.this.sent += 1;
        }
        return null;
      });
    }
  };
  
  @After
  public void unregister()
  {
    // Each test leaves the emulator's own sms handling in place for the next.
    ImplFactory.unregistedGCF("sms", this.connector);
  }
  
  /**
   * Reads a private Command field by name and fires it as if the user had picked it.
   */
  static void command(final Displayable form, String name)
    throws Exception
  {
    Field field = form.getClass().getDeclaredField(name);
    field.setAccessible(true);
    ((CommandListener)form).commandAction((Command)field.get(form), form);
  }
  
  /**
   * At task 1 without FPaid, key 1 keeps the home stage and shows the confirmation form.
   */
  static SmsConfirmForm askToPay(final crazyShopping app)
    throws Exception
  {
    Phone.press(app.gameScreen, Canvas.KEY_NUM1);
    assertEquals(3, app.gameScreen.stage);
    Phone.waitFor(() -> app.display.getCurrent() instanceof SmsConfirmForm);
    return (SmsConfirmForm)app.display.getCurrent();
  }
  
  @Test
  public void yesSendsTwoMessagesRecordsFPaidAndOpensTheCityUntilTheSecondGate()
    throws Exception
  {
    final crazyShopping app = Phone.title();
    GameScreen screen = Phone.homeAtTask1(app);
    ImplFactory.registerGCF("sms", this.connector);
    assertFalse(GameScreen.isPaid("FPaid"));
    command(askToPay(app), "yesCommand");
    Phone.waitFor(() -> GameScreen.isPaid("FPaid"));
    assertEquals("sms://10001000", this.opened);
    assertEquals(2, this.sent);
    assertEquals(1, screen.payChoice);
    
    Phone.press(screen, Canvas.KEY_NUM1);
    assertEquals(2, screen.stage);
    // Each pass picks shop 1, enters, buys, goes home and asks for the city: tasks 2 and 3 pass
    // the first gate, and at task 4 the SPaid gate stops the player.
    for (int task = 2; task <= 4; task++) {
      Phone.press(screen, Canvas.RIGHT, Canvas.FIRE, Canvas.FIRE, Canvas.FIRE, Canvas.KEY_NUM1);
    }
    assertEquals(3, screen.stage);
    assertEquals(2, screen.payChoice);
    assertFalse(GameScreen.isPaid("SPaid"));
    Phone.waitFor(() -> app.display.getCurrent() instanceof SmsConfirmForm);
  }
  
  @Test
  public void retrySendsOnlyTheMissingMessageAndBackReturnsToTheQuestion()
    throws Exception
  {
    final crazyShopping app = Phone.title();
    Phone.homeAtTask1(app);
    ImplFactory.registerGCF("sms", this.connector);
    this.failingAttempt = 2;
    SmsConfirmForm form = askToPay(app);
    command(form, "yesCommand");
    Phone.waitFor(() -> app.display.getCurrent() instanceof SmsRetryForm);
    // Only the first message went out before the second attempt failed, so nothing is recorded
    // yet.
    assertEquals(1, form.sendCount);
    assertFalse(GameScreen.isPaid("FPaid"));
    
    SmsRetryForm retry = (SmsRetryForm)app.display.getCurrent();
    command(retry, "retryCommand");
    Phone.waitFor(() -> GameScreen.isPaid("FPaid"));
    // One success, one failure and one retry make three attempts, and the retry sent only the
    // missing second message.
    assertEquals(3, this.attempts);
    assertEquals(2, this.sent);
    command(retry, "cancelCommand");
    Phone.waitFor(() -> app.display.getCurrent() == form);
  }
  
  @Test
  public void noGivesUpToAFreshGameAtTheTitle()
    throws Exception
  {
    final crazyShopping app = Phone.title();
    GameScreen old = Phone.homeAtTask1(app);
    // Refusing stops the old screen and starts a new one at the title, with an alert shown.
    command(askToPay(app), "noCommand");
    assertFalse(old.running);
    assertNotSame(old, app.gameScreen);
    Phone.waitFor(() -> app.gameScreen.stage == 1);
    assertTrue(app.display.getCurrent() instanceof Alert);
  }
  
  @Test
  public void theEmulatorsOwnConnectionFailsAndRecordsNothing()
    throws Exception
  {
    final crazyShopping app = Phone.title();
    Phone.homeAtTask1(app);
    // Without the test's connector the emulator's own sms connection fails, so the retry form
    // appears and no flag is written.
    command(askToPay(app), "yesCommand");
    Phone.waitFor(() -> app.display.getCurrent() instanceof SmsRetryForm);
    assertFalse(GameScreen.isPaid("FPaid"));
  }
}
