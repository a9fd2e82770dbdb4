/*
 * Runs the game as a MIDlet. The constructor builds the canvas and starts a thread whose loop
 * sleeps for sleepTime milliseconds and then asks the canvas to repaint. The loop keeps going
 * until thread is set to null, which destroyApp does, so quitApp stops the loop and then tells the
 * platform that the MIDlet has ended. startApp only makes the canvas current. The download methods
 * pass request strings to platformRequest, and the second one builds its string from downParams.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable{
    /**
     * Same 40 as the starting value of sleepTime.
     */
    static final short ST = 40;
    /**
     * Pause in milliseconds between repaints. At 40 there are at most 25 repaints per second. It
     * is static, so a change takes effect on the loop's next pass.
     */
    static short sleepTime = 40;
    /**
     * Set by the constructor and cleared by quitApp, so a second call to quitApp would throw a
     * NullPointerException.
     */
    static GameMIDlet instance;
    MyGameCanvas displayable;
    Thread thread;
    
    public GameMIDlet(){
        instance=this;
        displayable=new MyGameCanvas();
        
        thread = new Thread(this);
        thread.start();
    }
    
    public void download(){
        try{
            this.platformRequest( "http://go.portal.example/gcomm1/portal/spchannel.do?url=http://shop.portal.example/wap/s.do?j=3channel");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // [0] series, [1] brand, [2..] resource ids
    static String[] downParams=new String[5];
    
    char jixing;
    
    public void download(int id){
            try{
                // The id picks downParams[2 + id], so with five slots only ids 0..2 are in range.
                // A bad id is caught and printed, and an unset slot adds the text null to the
                // request.
                this.platformRequest("http://download.portal.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=" + downParams[2 + id] + "&chargeMethod=S&feeType=F&brand=" + downParams[1] + "&series=" + downParams[0] );
            }catch (Exception e) {
                e.printStackTrace();
            }
    }
    
    public void startApp(){
        Display.getDisplay(this).setCurrent(displayable);
    }
    
    public void pauseApp(){
    }
    
    public void destroyApp(boolean unconditional){
        // Clearing thread ends the repaint loop in run.
        thread=null;
    }
    
    /**
     * destroyApp has to run first so that thread is cleared before notifyDestroyed.
     */
    public static void quitApp(){
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance=null;
    }
    
    public void run(){
        // The outer loop starts the inner loop again after an exception, such as an interrupted
        // sleep, so the repaints go on until thread is null.
        while(thread!=null){
            try{
                while(thread!=null){
                    Thread.sleep(sleepTime);
                    displayable.repaint();
                    Thread.yield();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
