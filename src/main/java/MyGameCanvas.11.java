/*
 * A game canvas that routes key, touch and visibility events according to the shared static
 * gameStatus byte, and queues shop-menu drawing through Tools calls. Key releases clear the shared
 * key flags and then forward to engine in certain states. showNotify saves the running state in
 * pauseSt and swaps it for 9. Pointer presses turn screen rectangles into key codes that are fed
 * back into keyPressed. toPayPoint saves gameStatus in myStatus before handing a pay-point index
 * to msg.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Gauge;

public final class MyGameCanvas extends Canvas {
    /**
     * This is computed from FONT_SMALL when the class loads, and drawPropShow lowers each glyph by
     * half of it.
     */
    public static int strHeight = MyGameCanvas.FONT_SMALL.getHeight();
    static byte gameStatus=-5;
    static byte myStatus=-5;
    static int index=0;

    public static int gameTime=0;

    GameEngine engine ;

    static SoundPlayerUtil soundPlayer =new SoundPlayerUtil() ;
    static MyMessage msg;

    byte[][] barData={{0,0,16,16},{16,0,16,16},{32,0,16,16},{48,0,16,16},{64,0,16,16},{80,0,16,16},{96,0,16,16}};
    static boolean keyPressed;

    /**
     * All held-key flags are cleared whatever the state, but the key code reaches engine only when
     * gameStatus is 7 or 52.
     */
    public void keyReleased(int keyCode) {
        keyPressed=false;
        keyPressUp=false;
        keyPressDown=false;
        confirmKey=false;
        switch(gameStatus){
           case 7:
               engine.ctrlReleased(keyCode);
               break;

            case 52:
                engine.fishCtrlReleased(keyCode);
                break;
        }
    }

    boolean keyPressUp=false;
    boolean keyPressDown=false;
    public static boolean confirmKey=false;

    boolean isBreak=false;
    byte pauseSt;
    /**
     * Because gameStatus starts at -5, nothing is saved on the first show. Any positive state
     * other than 9 or 99 is stored in pauseSt and replaced by 9, while state 99 resumes the
     * current music instead.
     */
    public void showNotify() {
        if (gameStatus > 0 && gameStatus != 9 && gameStatus != 99) {
            pauseSt = gameStatus;
            gameStatus = 9;
        }
        if (gameStatus == 99) {
            soundPlayer.playCurMusic();
        }
        this.repaint();
    }

    public void hideNotify()
    {
        soundPlayer.pauseCurMusic();
        this.repaint();
    }

    int charIndex=0;
    /**
     * The scroll position is kept in charIndex so that it carries over between frames.
     */
    void drawPropShow(int x,int y,int length,int time,String str){
        charIndex=drawPropShow(x,y,length,time,str,charIndex);
    }

    /**
     * This draws a window of up to length characters, ending just before Index, with the
     * characters 18 px apart. For example, with str "abc", length 2 and Index 1, only i=0 is
     * drawn, at x+18. Index advances once every time ticks of gameTime and wraps to 0 at
     * strlenth+length (5 here), so the text slides fully in and then fully out.
     */
    static int drawPropShow(int x,int y,int length,int time,String str,int Index){
        int len= 0;
        int strlenth=str.length();
        if(Index>=strlenth+length){
            Index=0;
        }
        char[] strChar=new char[strlenth];
        strChar=str.toCharArray();
        for(int i=Index-length;i<Index;i++){
            if(i>=0&&i<strlenth){
                String aa=new String(new char[]{strChar[i]});
                Tools.addString((byte)4,aa, x+(i-Index+length)*18, y+strHeight/2, 36, 0xffffff, 9550);
            }
        }

        if(gameTime%time==0){
            Index++;
            if(Index>=strlenth+length){
                Index=0;
            }
        }
        return Index;
    }

    public void drawSelectBG(int x,int y,int w,int h,int leavel , boolean isChoose,String name){
        drawBar((short)258,barData,x,y,w,h,810103,leavel,false);
        Tools.addString((byte)4,name, x+w/2+1, y+h/2-1, 33, isChoose?0xffffff:7208956, leavel);
    }

    static byte chargeMax=3;
    byte ADDLEVEL=8;
    static byte payMoney;
    int[] buyMotion={6,50,5,4};
    public void drawBuy(int x,int y){
         Tools.addRect((byte)1,GameMap.setOffX,GameMap.setOffY+0,240,320,true,0x14,0,0);
         Tools.addImage(269,GameMap.setOffX+0,GameMap.setOffY+0,0x14,(byte)0,0);
         Tools.addImage(269,GameMap.setOffX+120,GameMap.setOffY+0,0x14,(byte)0,0);
        String[] str={"购买金钱","购买技能点","购买三级","踏雪无痕"};
        // Rows are 27 px apart, and the row whose number equals index is drawn with the
        // highlighted text colour.
        for(int i=0;i<chargeMax;i++){
            if(i==3){
                if(!MyMessage.canSendAgian(4)){
                    str[i]=str[i]+"已开通";
                }
                drawSelectBG(x+120-80,y+50+i*27,160,25,11,index==i,str[i]);
            }else{
                drawSelectBG(x+120-80,y+50+i*27,160,25,11,index==i,str[i]);
            }

        }

        Tools.addString((byte)4,"商   城",x+120,y+10,33,16637824,1);

        drawYesNo("查看","取消");
    }

    public void drawYesNo(String str1,String str2)
    {
        // A null label leaves that corner empty.
        if(str1!=null){
            Tools.addString((byte)4,str1,GameMap.setOffX +2,GameMap.setOffY+ 320-2,36,16775337,500);
        }
        if(str2!=null){
            Tools.addString((byte)4,str2,GameMap.setOffX +240-2,GameMap.setOffY+ 320-2,40,16775337,500);
        }
    }
    /**
     * Each row gives x, y, width and height for a touch area, and the edges count as inside. For
     * example, a tap at (20,300) matches row 2 and sends -6.
     */
    int[][] pointPos={{123,7,42,15},{19,8,50,14},{0,280,40,40},{200,280,40,40},{100,280,40,40}};
    public void pointerPressed(int x, int y) {
        for(int i=0;i<pointPos.length;i++){
            if(x>=pointPos[i][0]&&x<=pointPos[i][0]+pointPos[i][2]&&y>=pointPos[i][1]&&y<=pointPos[i][1]+pointPos[i][3]){
                switch(i){
                    case 0:
                        keyPressed(51);
                        break;
                    case 1:
                        keyPressed(48);
                        break;
                    case 2:
                        keyPressed(-6);
                        break;
                    case 3:
                        keyPressed(-7);
                        break;
                    case 4:
                        keyPressed(35);
                        break;

                }
            }
        }


    }
    Gauge gauge1 = new Gauge("",true,10,0);

    private void jbInit() throws Exception {
        gauge1.setLabel("gauge1");

    }


    public static void toPayPoint(int id){

        // msg must already be assigned. The current state is kept in myStatus before id is mapped
        // to a pay-point index and passed on.
        myStatus=gameStatus;
        msg.toSendState(MyMessage.getPPIndex(id));

    }
}
