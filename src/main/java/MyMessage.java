/*
 * Runs the SMS payment flow for paid game features. The constructor reads /payPoint.txt into
 * parallel static arrays with one slot per feature row. When a feature is chosen, toSendState
 * records PPIndex. drawPP then draws the paged price text each frame; after ctrlPP sees the
 * confirm key, drawPP advances a frame counter that starts a worker thread to send one SMS. Each
 * success counts down PPData for that row, and at zero sendSucess grants the feature, while a
 * failure or cancel goes to sendfaile.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Implements Runnable so that run can send the message on the thread that sendMessage starts.
 */
public class MyMessage implements Runnable
{
	public MyMessage()
	{
		// Loading happens in the constructor, so each new instance replaces every static array
		// below.
		initPPData();
	}

	/**
	 * Engine that sendSucess and sendfaile use to change roles, battle state and flags; this class
	 * never assigns it.
	 */
	static GameEngine engine;
	/**
	 * Still at its default 0 while the constructor runs, so the rows loaded there take the SMS
	 * path. A value other than 0 or 1 leaves a row as read from the file.
	 */
	int feeMode;// 0为短信模式，1为Do模式

	public void initQQ( int index )
	{
		switch ( feeMode )
		{
			case 0 :
				initSmsMode( index );
				break;
			case 1 :
				initDoMode( index );
				break;
		}
	}

	/**
	 * These fields are joined, separated by spaces, into the SMS text. Any field that is still
	 * null is appended by StringBuffer as the word null.
	 */
	static String M_扣费指令;
	static String M_CPID = "83";
	static String M_GAMEID = "138";
	static String M_渠道编号 = "Z600";
	static String M_一级渠道ID;
	static String M_二级渠道ID;
	static String M_内部渠道ID;
	static String M_机型信息;
	static String M_QQ号码;
	static String M_计费点类型;
	static String M_计费点序号;
	static String M_免费指令;
	static String M_上行号码;

	/**
	 * Picks a two-character type code from the row's feature id and a two-digit sequence number
	 * from the row index (7 gives 07, 12 gives 12). It then overwrites the file's number and text
	 * for the row with M_上行号码 and the joined fields.
	 */
	void initSmsMode( int index )
	{
		switch ( PPid[index] )
		{
			case PP_多倍经验 :
				M_计费点类型 = "13";
				break;
			case PP_多倍金钱 :
				M_计费点类型 = "14";
				break;
			case PP_死亡复活 :
				M_计费点类型 = "02";
				break;
			case PP_购买存档 :
				M_计费点类型 = "09";
				break;
			case PP_不遇敌或无敌 :
				M_计费点类型 = "10";
				break;
			case PP_购买等级 :
				M_计费点类型 = "15";
				break;
			// The literal 6 equals PP_购买金钱.
			case 6 :
				M_计费点类型 = "06";
				break;
			// Both unlock ids share code 01.
			case PP_开启关卡或模式1 :
			case PP_开启关卡或模式2 :
				M_计费点类型 = "01";
				break;
			case PP_等级限制1 :
				M_计费点类型 = "11";
				break;
			case PP_购买装备1 :
				M_计费点类型 = "04";
				break;
			case PP_购买技能1 :
				M_计费点类型 = "03";
				break;
			case PP_其他功能1 :
				M_计费点类型 = "10";
				break;
			case PP_其他功能3 :
				M_计费点类型 = "10";
				break;
			// Ids not listed above fall through to this case, for example equipment 31 or skill
			// 51.
			default :
				M_计费点类型 = "17";
				break;
		}

		// 计费点序号固定两位
		if ( index < 10 )
			M_计费点序号 = "0".concat( Integer.toString( index ) );
		else
			M_计费点序号 = Integer.toString( index );
		// The number and text read from the file for this row are replaced every time SMS mode
		// runs.
		PPNumber[index] = M_上行号码;
		PPContext[index] = new StringBuffer(  ).append( M_扣费指令 )
		.append( " " ).append( M_CPID ).append( " " )
		.append( M_GAMEID ).append( " " )
		.append( M_渠道编号 ).append( " " )
		.append( M_一级渠道ID ).append( " " )
		.append( M_二级渠道ID ).append( " " )
		.append( M_内部渠道ID ).append( " " )
		.append( M_机型信息 ).append( " " )
		.append( M_QQ号码 ).append( " " )// QQ号码
		.append( M_计费点类型 ).append( " " )
		.append( M_计费点序号 ).append( " " )
		.append( M_渠道编号 ).toString();
	}

	/**
	 * Turns the row into a single message that costs the whole price, so one successful send
	 * completes the purchase. For example, price 6 gives a per-message price of 6 and a count of
	 * 1.
	 */
	void initDoMode( int index )
	{
		perMsgPirce[index] = PPPrice[index];
		PPData[index] = 1;

		int type;
		switch ( PPid[index] )
		{
			case PP_购买金钱 :
				type = 4;
				break;
			case PP_开启关卡或模式1 :
			case PP_开启关卡或模式2 :
				type = 1;
				break;
			case PP_购买技能1 :
				type = 3;
				break;
			default :
				type = 2;
				break;
		}
	}

	/**
	 * Cleared by sendMessage before the worker starts and set back to true by run after one send.
	 * drawPP holds its counter at 6 until this is true again.
	 */
	public static boolean isWait = true;;
	private Thread thread1 = null;
	/**
	 * Parallel arrays sized in initPPData. The same slot number, held in PPIndex for the purchase
	 * in progress, addresses all of them.
	 */
	static byte[] PPid;
	/**
	 * Messages still to send for each row. It counts down on each successful send and is restored
	 * to the full count by reSetPP.
	 */
	static byte[] PPData;
	static String[] PPName;
	static String[] PPInfo;
	static byte[] PPPrice;
	/**
	 * Price of one message. PPPrice divided by it gives the message count, so it must be nonzero.
	 */
	static byte[] perMsgPirce;
	static String[] PPContext;
	static String[] PPNumber;
	/**
	 * A nonzero value lets reSetPP restore the row after a purchase, so the feature can be bought
	 * again.
	 */
	static byte[] reBuy;// 是否可补充次数
	static boolean endPage;// 是否只在最后一页允许确认
	static boolean showPriceOnFristPage;// 是否在第一页的部分就显示出价值

	/**
	 * The first two lines of the file hold key=value flags. Each later line is one row whose
	 * #-separated fields follow the order of the FORMAT_ constants. The price sentence is appended
	 * to the description in field 7.
	 */
	private void initPPData()
	{
		String[] data = Event.splitString( Script.loadTxt( "/payPoint.txt" ),
				"\n" );

		// A flag is on only when the text after = is exactly true.
		endPage = Event.splitString( data[0], "=" )[1].equals( "true" );
		showPriceOnFristPage = Event.splitString( data[1], "=" )[1]
				.equals( "true" );
		// The two header lines are skipped, so a file with only the headers gives empty arrays.
		int len = data.length - 2;
		PPData = new byte[len];
		perMsgPirce = new byte[len];
		PPContext = new String[len];
		PPNumber = new String[len];
		PPid = new byte[len];
		PPPrice = new byte[len];
		reBuy = new byte[len];
		PPName = new String[len];
		PPInfo = new String[len];
		for ( int i = 0 ; i < len ; i++ )
		{
			String[] dat = Event.splitString( data[i + 2], "#" );

			perMsgPirce[i] = Byte.parseByte( dat[0] );
			PPContext[i] = dat[1];
			PPNumber[i] = dat[2];

			PPid[i] = Byte.parseByte( dat[3] );
			PPPrice[i] = Byte.parseByte( dat[4] );
			reBuy[i] = Byte.parseByte( dat[5] );
			PPName[i] = dat[6];
			// The count uses integer division: price 4 at 2 per message gives 2 messages, and
			// price 5 at 2 also gives 2, because the remainder is dropped.
			PPData[i] = (byte)(PPPrice[i] / perMsgPirce[i]);

			// Runs after the row is parsed, because SMS mode reads PPid and overwrites PPNumber
			// and PPContext for this row.
			initQQ( i );

			String price = "需支付信息费".concat( String.valueOf( PPPrice[i] ) )
					.concat( "元，需发送" ).concat( String.valueOf( PPData[i] ) )
					.concat( "条短信，" ).concat(
							String.valueOf( perMsgPirce[i] ) ).concat(
							"元/条（不含通信费），是否发送？" );

			if ( showPriceOnFristPage )
				PPInfo[i] = new StringBuffer().append(dat[7]).append(price).toString();
			else
				PPInfo[i] = new StringBuffer().append(dat[7]).append(price).toString();
		}
	}

	/**
	 * An argument of -1 keeps the current PPIndex and game state and only resets paging and the
	 * send counter. drawPP uses this to start the next message of a multi-message purchase.
	 */
	public void toSendState( int PPId )
	{
		if ( PPId != -1 )
		{
			MyGameCanvas.setST( (byte)99 );
			PPIndex = PPId;
		}
		init();
	}

	/**
	 * True until one message of the current purchase succeeds. After that, drawPP shows progress
	 * text instead of the stored description.
	 */
	private boolean isFristSend()
	{
		return PPData[PPIndex] == PPPrice[PPIndex] / perMsgPirce[PPIndex];
	}

	/**
	 * Resets paging, the confirm flag and the frame counter that drives the send sequence in
	 * drawPP.
	 */
	private void init()
	{
		isKey = false;
		pages = 0;
		pageIndex = 0;
		index = 0;
	}

	/**
	 * Starts run on a new thread, then calls wait on the game thread object and prints any
	 * exception. drawPP learns that the send is done by polling isWait.
	 */
	private void sendMessage()
	{
		isWait = false;
		thread1 = new Thread( this );
		thread1.start();
		try
		{
			GameMIDlet.instance.thread.wait();
		} catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	public void drawMenuBG()
	{
		Tools.addRect( (byte)1, GameMap.setOffX, GameMap.setOffY, 240,
				320, true, Graphics.TOP | Graphics.LEFT, 0, 0 );
	}

	/**
	 * After confirmation, the counter index drives the send: at 5 it starts the send, at 6 it
	 * holds until isWait is true, and otherwise it rises by one per frame. Below 20 a wait message
	 * shows, from 20 the result shows, and at 40 the result is applied.
	 */
	public void drawPP( Graphics g, int x, int y )
	{
		// draw BG
		Tools.addRect( (byte)1, x, y, 240, 320, true, Graphics.TOP
				| Graphics.LEFT, 0, 0 );
		drawMenuBG();

		Tools.addImage( 269, GameMap.setOffX, GameMap.setOffY, Graphics.TOP
				| Graphics.LEFT, (byte)0, 0 );

		Tools.addImage( 269, GameMap.setOffX + 120, GameMap.setOffY,
				Graphics.TOP | Graphics.LEFT, (byte)0, 0 );

		String context = PPInfo[PPIndex];
		// From the second message on, the text shows progress: with 3 messages and PPData at 2, it
		// reports 1 sent and asks to send message 2.
		if ( !isFristSend() )
		{
			int temp = PPPrice[PPIndex] / perMsgPirce[PPIndex];
			context = "您选择[".concat( PPName[PPIndex] ).concat( "]功能，需支付信息费" )
					.concat( String.valueOf( PPPrice[PPIndex] ) ).concat(
							"元，需发送" ).concat( String.valueOf( temp ) )
					.concat( "条短信, " ).concat(
							String.valueOf( perMsgPirce[PPIndex] ) ).concat(
							"元/条（不含通信费）。您已经发送了" ).concat(
							String.valueOf( temp - PPData[PPIndex] ) ).concat(
							"条短信，是否继续发送第" ).concat(
							String.valueOf( temp - PPData[PPIndex] + 1 ) )
					.concat( "条？" );
		}

		// Text is wrapped at charLineMax characters per line and paged at rowMax lines: 31 lines
		// give 30 / 15 + 1 = 3 pages. An out-of-range pageIndex wraps, so with 3 pages, 3 becomes
		// 0 and -1 becomes 2.
		String[] cs = MyGameCanvas.changeString( context, charLineMax );
		pages = ( cs.length - 1 ) / rowMax + 1;
		// check ctrled PageID
		if ( pageIndex >= pages || pageIndex < 0 )
			pageIndex = ( pageIndex + pages ) % pages;

		// draw str
		int start = pageIndex * rowMax;
		// The last page may hold fewer than rowMax lines, so the loop also stops at the end of cs.
		for ( int i = 0 ; i < rowMax && start + i < cs.length ; i++ )
		{
			Tools.addString( (byte)4, cs[start + i], x + 120, y + 10 + i
					* 19, Graphics.TOP | Graphics.HCENTER, 0xfff8a9,
					10 );
		}
		// Each arrow shows only when a previous or next page exists, and it blinks as gameTime
		// changes.
		if ( pageIndex != 0 )
			Tools
					.addString( (byte)4, "<<", x + 120 - 1, y + 320 - 1,
							Graphics.RIGHT | Graphics.BOTTOM,
							MyGameCanvas.gameTime % 3 == 0 ? 0xffffff
									: 0xff0000, 10 );

		if ( pageIndex != pages - 1 )
			Tools
					.addString( (byte)4, ">>", x + 120 + 1, y + 320 - 1,
							Graphics.LEFT | Graphics.BOTTOM,
							MyGameCanvas.gameTime % 3 == 0 ? 0xffffff
									: 0xff0000, 10 );

		{
			// draw button
			if ( isKey )
			{
				// Three stacked rectangles, each one pixel inside the last, form the bordered box
				// for the status text.
				Tools.addRect( (byte)1, x + 120 - 60, y + 160 - 10, 124,
						28, true, Graphics.TOP | Graphics.LEFT, 0x000000,
						1150 );
				Tools.addRect( (byte)1, x + 120 - 60 + 1, y + 160 - 10
						+ 1, 122, 26, true, Graphics.TOP | Graphics.LEFT,
						0x6eb0ff, 1150 );
				Tools.addRect( (byte)1, x + 120 - 60 + 2, y + 160 - 10
						+ 2, 120, 24, true, Graphics.TOP | Graphics.LEFT,
						0x000000, 1150 );
				if (index == 5) // 启动发送线程
				{
					sendMessage();
					index++;
				} 
				else if (index == 6) // 等待发送线程结束
				{
					if (isWait)
						index++;
				} 
				else
				{
					index++;
				}
				
				if (index < 20)
				{
					Tools.addString( (byte)4, "请稍候", x + 120, y + 160 - 10 + 2, Graphics.TOP
							| Graphics.HCENTER, 0xffffff, 1200);
				}
				else
				{
					Tools.addString( (byte)4, isSuess ? "发送成功" : "发送失败",
							x + 120, y + 160 - 10 + 2, Graphics.TOP
									| Graphics.HCENTER, 0xffffff,
							1200 );
				}

				// On success, one message is counted down: at zero the feature is granted,
				// otherwise toSendState(-1) restarts the sequence for the next message, and in
				// both cases the count is saved. init then clears isKey so the keys work again.
				if ( index >= 40 )
				{
					if ( isSuess )
					{
						PPData[PPIndex]--;
						if ( PPData[PPIndex] <= 0 )
						{
							sendSucess();
						} else
						{
							toSendState( -1 );
							index = 0;
						}
						MyGameCanvas.writeSmsDB();
					} else
					{
						sendfaile();
					}
					init();
				}

			}

			// Before the last page, the confirm label is hidden when endPage is set, matching the
			// check in ctrlPP.
			if ( !( endPage && pageIndex != pages - 1 ) )
				Tools.addString( (byte)4, "确定", x + 2, y + 320 - 2,
						Graphics.BOTTOM | Graphics.LEFT, 0xfff8a9,
						500 );

		}

		Tools.addString( (byte)4, "返回", x + 240 - 2, y + 320 - 2,
				Graphics.BOTTOM | Graphics.RIGHT, 0xfff8a9,
				500  );
	}

	public void drawF( Graphics g, int x, int y )
	{
		// draw BG
		Tools.addRect( (byte)1, x, y, 240, 320, true, Graphics.TOP
				| Graphics.LEFT, 0, 1  );

		// draw button
		Tools.addString( (byte)4, "确定", x + 2, y + 320 - 2, Graphics.BOTTOM
				| Graphics.LEFT, 0xfff8a9 , 500);
		Tools.addString( (byte)4, "返回", x + 240 - 2, y + 320 - 2,
				Graphics.BOTTOM | Graphics.RIGHT, 0xfff8a9, 500 );
	}

	/**
	 * Frame counter for the send sequence in drawPP; init resets it to 0.
	 */
	private int index;
	/**
	 * Set by the confirm key. While it is true, drawPP runs the send sequence and ctrlPP ignores
	 * every key.
	 */
	boolean isKey;
	/**
	 * Field positions within a #-separated row of the pay point file.
	 */
	public final static byte FORMAT_TYPE = 0;
	public final static byte FORMAT_CONTEXT = 1;
	public final static byte FORMAT_NUMBER = 2;
	public final static byte FORMAT_ID = 3;
	public final static byte FORMAT_PRICE = 4;
	public final static byte FORMAT_CANBUY = 5;
	public final static byte FORMAT_NAME = 6;
	public final static byte FORMAT_INFO = 7;

	int pages;
	int pageIndex;
	public static int PPIndex;

	/**
	 * 52 and 54 are the MIDP codes for the 4 and 6 keys. Together with -3 and -4 they turn pages
	 * within bounds, without wrapping.
	 */
	public void ctrlPP( int keyCode )
	{
		if ( isKey )
			return;

		switch ( keyCode )
		{
			case 52 :
			case -3 :
				if ( pageIndex > 0 )
					--pageIndex;

				break;
			case 54 :
			case -4 :
				if ( pageIndex < pages - 1 )
					pageIndex++;
				break;
			// Confirm is refused before the last page when endPage is set.
			case -6 :
				if ( endPage && pageIndex != pages - 1 )
					break;
				isKey = true;
				break;
			case -7 : // 取消发送信息
				MyGameCanvas.setST( (byte)59 );
				sendfaile();
				break;

		}
	}

	/**
	 * Restores the full message count only for rows whose reBuy is nonzero. Other rows stay at
	 * zero, so canSendAgian returns false for them.
	 */
	private void reSetPP()
	{
		if ( reBuy[PPIndex] != 0 )
			PPData[PPIndex] = (byte)(PPPrice[PPIndex] / perMsgPirce[PPIndex]);
	}

	static boolean canSendAgian( int id )
	{
		return PPData[getPPIndex( id )] > 0;
	}

	/**
	 * Returns the first row whose id matches. An id that is not in the table returns row 0.
	 */
	static byte getPPIndex( int id )
	{
		for ( int i = 0 ; i < PPid.length ; i++ )
		{
			if ( PPid[i] == id )
				return (byte)i;
		}
		return 0;
	}

	/**
	 * The loop body runs once per sendMessage call: it sends, calls notifyAll on the game thread
	 * object, and then sets isWait to true, which ends the loop.
	 */
	public void run()
	{
		while ( !isWait )
		{
			setMessage();
			try
			{
				GameMIDlet.instance.thread.notifyAll();
			} catch ( Exception e )
			{
				e.printStackTrace();
			}
			isWait = true;
		}
	}

	/**
	 * Outcome of the latest send, which drawPP reads. It starts true and is set by setMessage.
	 */
	static boolean isSuess = true;
	/**
	 * Feature ids read from field 3 of each row. They choose the behaviour in initSmsMode,
	 * initDoMode, sendSucess and sendfaile.
	 */
	public final static byte PP_多倍经验 = 0;
	public final static byte PP_多倍金钱 = 1;
	public final static byte PP_死亡复活 = 2;
	public final static byte PP_购买存档 = 3;
	public final static byte PP_不遇敌或无敌 = 4;
	public final static byte PP_购买等级 = 5;
	public final static byte PP_购买金钱 = 6;
	public final static byte PP_购买生命 = 7;
	public final static byte PP_快速过关 = 8;
	public final static byte PP_开启关卡或模式1 = 10;
	public final static byte PP_开启关卡或模式2 = 11;
	public final static byte PP_开启关卡或模式3 = 12;
	public final static byte PP_开启关卡或模式4 = 13;
	public final static byte PP_开启关卡或模式5 = 14;
	public final static byte PP_等级限制1 = 20;
	public final static byte PP_等级限制2 = 21;
	public final static byte PP_等级限制3 = 22;
	public final static byte PP_等级限制4 = 23;
	public final static byte PP_等级限制5 = 24;
	public final static byte PP_购买装备1 = 30;
	public final static byte PP_购买装备2 = 31;
	public final static byte PP_购买装备3 = 32;
	public final static byte PP_购买装备4 = 33;
	public final static byte PP_购买装备5 = 34;
	public final static byte PP_购买装备6 = 35;
	public final static byte PP_购买装备7 = 36;
	public final static byte PP_购买装备8 = 37;
	public final static byte PP_购买装备9 = 38;
	public final static byte PP_购买装备10 = 39;
	public final static byte PP_购买道具1 = 40;
	public final static byte PP_购买道具2 = 41;
	public final static byte PP_购买道具3 = 42;
	public final static byte PP_购买道具4 = 43;
	public final static byte PP_购买道具5 = 44;
	public final static byte PP_购买道具6 = 45;
	public final static byte PP_购买道具7 = 46;
	public final static byte PP_购买道具8 = 47;
	public final static byte PP_购买道具9 = 48;
	public final static byte PP_购买道具10 = 49;
	public final static byte PP_购买技能1 = 50;
	public final static byte PP_购买技能2 = 51;
	public final static byte PP_购买技能3 = 52;
	public final static byte PP_购买技能4 = 53;
	public final static byte PP_购买技能5 = 54;
	public final static byte PP_购买技能6 = 55;
	public final static byte PP_购买技能7 = 56;
	public final static byte PP_购买技能8 = 57;
	public final static byte PP_购买技能9 = 58;
	public final static byte PP_购买技能10 = 59;
	public final static byte PP_购买角色1 = 60;
	public final static byte PP_购买角色2 = 61;
	public final static byte PP_购买角色3 = 62;
	public final static byte PP_购买角色4 = 63;
	public final static byte PP_购买角色5 = 64;
	public final static byte PP_购买存储点1 = 70;
	public final static byte PP_购买存储点2 = 71;
	public final static byte PP_购买存储点3 = 72;
	public final static byte PP_购买存储点4 = 73;
	public final static byte PP_购买存储点5 = 74;

	public final static byte PP_其他功能1 = 80;
	public final static byte PP_其他功能2 = 81;
	public final static byte PP_其他功能3 = 82;
	public final static byte PP_双倍经验 = 83;
	public final static byte PP_双倍金钱 = 84;
	public final static byte PP_三倍经验 = 85;
	public final static byte PP_三倍金钱 = 86;
	public final static byte PP_其他功能8 = 87;
	public final static byte PP_其他功能9 = 88;
	public final static byte PP_其他功能10 = 89;

	/**
	 * Sends the row's text as one SMS through the wireless messaging API. Any exception while
	 * opening or sending counts as failure in isSuess.
	 */
	private boolean setMessage()
	{
		// 未配置上行号码时直接视为失败
		if(PPNumber[PPIndex].trim().equals( "" ))
			return isSuess = false;
		isSuess = true;
		String number = null;
		String context = null;
		MessageConnection messageconnection = null;
		try
		{
			number = "sms://".concat( PPNumber[PPIndex] );
			context = PPContext[PPIndex];
			messageconnection = (MessageConnection)Connector.open( number );
			TextMessage textmessage = (TextMessage)messageconnection
					.newMessage( MessageConnection.TEXT_MESSAGE );
			textmessage.setAddress( number );
			textmessage.setPayloadText( context );
			messageconnection.send( textmessage );
		} catch ( Exception e )
		{
			isSuess = false;
			e.printStackTrace();
			System.out.println( "message null" );
		}
		return isSuess;
	}

	private int rowMax = 15;
	private int charLineMax = 11;

	/**
	 * Grants the feature after its last message succeeds, then resets the row through reSetPP and
	 * saves. The money case does its own reset and save and returns early.
	 */
	private void sendSucess()
	{
		switch ( PPid[PPIndex] )
		{
			case PP_多倍经验 :
				MyGameCanvas.setInfo( new String[]{ "三倍经验状态开启" } );
				break;
			case PP_多倍金钱 :
				MyGameCanvas.setInfo( new String[]{ "三倍金钱状态开启" } );
				break;
			case PP_死亡复活 :
				GameEngine.fuhuo();
				MyGameCanvas.setST( (byte)19 );
				break;
			case PP_购买存档 :
				MyGameCanvas.setInfo( new String[]{ "随时保存开启" } );
				break;
			case PP_不遇敌或无敌 :
				engine.canJump=true;
				MyGameCanvas.setInfo( new String[]{ "踏雪无痕开启" } );
				MyGameCanvas.setST( (byte)59 );
				break;
			case PP_购买等级 :
				// 每个未满70级的角色提升3级，并累计额外天赋点
				int learnCount=0;
				// Examples: a role at 67 goes to 70 and, since 70 is even, adds 2. Rises from 68
				// or 69 to 70, and from 66 to 69, add 1. Roles at 70 or above are skipped.
				for ( int i = 0 ; i < engine.roleTeam.length ; i++ ){
					
					if(engine.role[engine.roleTeam[i]].level < 70){
						int before = engine.role[engine.roleTeam[i]].level;
						engine.role[engine.roleTeam[i]].level=(byte)(engine.role[engine.roleTeam[i]].level+3>70?70:engine.role[engine.roleTeam[i]].level + 3);
						if((engine.role[engine.roleTeam[i]].level - before)==3){
							if(engine.role[engine.roleTeam[i]].level % 2 ==0)learnCount=learnCount+2;
							else learnCount++;
						}else if((engine.role[engine.roleTeam[i]].level - before)!=0)
							learnCount++;
						engine.role[engine.roleTeam[i]].updateRoleProperty();
						engine.role[engine.roleTeam[i]].hp = engine.role[engine.roleTeam[i]].hp_max;
						engine.role[engine.roleTeam[i]].mp = engine.role[engine.roleTeam[i]].mp_max;
					}
				}
				MyGameCanvas.setST( (byte)59 );
				// Grants 3 points plus the count gathered in the loop.
				engine.getTalPoint( 3+learnCount, (byte)59 );
				MyGameCanvas.setInfo( new String[]{"提升#B3#A级","#C请及时存档"} );
				break;
			case PP_购买金钱 :
				GameEngine.money += 5000;
				MyGameCanvas.setInfo( new String[]{ "获得5000金钱", "#C请及时存档" } );
				
				// Returns to state 19 only when lastStatus is 19; every other state goes to 59.
				switch ( MyGameCanvas.lastStatus )
				{
					case 19 :
						MyGameCanvas.setST( (byte)19 );
						reSetPP();
						MyGameCanvas.writeSmsDB();
						return;
					default :
						MyGameCanvas.setST( (byte)59 );
						reSetPP();
						MyGameCanvas.writeSmsDB();
						return;
				}
			case PP_开启关卡或模式1 :
				MyGameCanvas.setST( (byte)7 );
				break;
			case PP_购买技能1 :
				MyGameCanvas.setST( (byte)59 );
				engine.getTalPoint( 10, (byte)59 );
				MyGameCanvas.setInfo( new String[]{ "#C请及时存档" } );
				break;
			case PP_其他功能1 :
				engine.battle.initSkill(47);
				engine.battle.createAimTeam( engine.battle.range );
				engine.battle.initActionVaule( engine.battle.fr[engine.battle.actionIndex] );
				engine.battle.setBattleST( (byte)7 );
				MyGameCanvas.setST( (byte)19 );
				engine.battle.wait=0;
				break;
			case PP_其他功能2 :
				MyGameCanvas.setST( (byte)7 );
				break;
			case PP_其他功能3 :
				MyGameCanvas.setInfo( new String[]{ "百货公司开通" } );
				break;
			default :
				break;
		}
		reSetPP();
		MyGameCanvas.writeSmsDB();
	};

	/**
	 * Chooses the next game state by feature id after a failed or cancelled send. PPData is left
	 * unchanged, so a later attempt continues from the same message.
	 */
	private void sendfaile()
	{
		switch ( PPid[PPIndex] )
		{
			case PP_死亡复活 :
				Battle.fujie = 8;
				MyGameCanvas.setST( (byte)14 );
				break;
			case PP_不遇敌或无敌 :
				MyGameCanvas.setST( (byte)59 );
				break;
			case PP_购买等级 :
				MyGameCanvas.setST( (byte)59 );
				break;
			case PP_购买金钱 :
			{
				// A money purchase made while battle state is 12 returns to state 19; otherwise
				// the game goes back to myStatus.
				if ( engine.battle.curSt == 12 )
				{
					MyGameCanvas.setST( (byte)19 );
					break;
				}
				MyGameCanvas.setST( MyGameCanvas.myStatus );
				break;
			}
			case PP_开启关卡或模式1 :
				MyGameCanvas.setST( (byte)7 );
				break;
			case PP_等级限制1 :
				MyGameCanvas.setST( (byte)7 );
				break;
			case PP_购买技能1 :
				MyGameCanvas.setST( (byte)59 );
				break;
			case PP_其他功能1 :
				MyGameCanvas.setST( (byte)19 );
				break;
			case PP_其他功能2 :
				MyGameCanvas.setST( (byte)7 );
				break;
			default :
				break;
		}
	}
}
