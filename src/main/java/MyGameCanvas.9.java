/*
 * Saves and restores one game slot in the MIDP record store, using record id slot+1, and keeps a
 * per-slot summary of save date, team and levels in static arrays. writeDB is a step machine
 * driven by writeIndex and must be called repeatedly: step 2 captures the player position and
 * fills the slot summary, step 3 opens the store, step 4 serializes the whole game state and
 * writes the record, and step 8 reports completion. readDB always reloads the slot summary and,
 * when asked, decodes the rest of the record back into the engine's static fields. Both methods
 * must read and write fields in exactly the same order and widths, or every later field shifts.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

/**
 * Holds the save/load state shared by writeDB and readDB; nearly all of it is static, so the slot
 * summaries outlive any one canvas instance.
 */
public final class MyGameCanvas extends Canvas{
	
	//当前任务ID
	static short curTask = 0;
	
	/**
	 * Only used by readDB to reset the game when a slot turns out to be empty.
	 */
	GameEngine engine;
	
	/**
	 * Reset to 0 whenever a full load completes.
	 */
	public static short noBattleTime = 0;
	
	/**
	 * Cleared when step 4 of writeDB fails.
	 */
	boolean isSave;
	/**
	 * Opened by openDB in writeDB step 3 and at the start of readDB, and closed again at the end
	 * of each successful write or read.
	 */
	static RecordStore db;
	
	/**
	 * Each row is month, day, hour and minute, taken from Calendar with the month shifted from
	 * 0-based to 1-based, so January is stored as 1.
	 */
	static byte[][] save = new byte[RECORDMAX][4]; //记录的数据
	/**
	 * Party member ids per slot, as in GameEngine.roleTeam when the slot was saved or read.
	 */
	static byte[][] saveTeam = new byte[RECORDMAX][];
	/**
	 * Level of each party member per slot, parallel to saveTeam by position.
	 */
	static byte[][] saveLevel = new byte[RECORDMAX][];
	
	/**
	 * Set to the current time at the start of every writeDB call; setRecordInfo reads it.
	 */
	Calendar cal;
	
	/**
	 * Current step of writeDB; it rises by one on each call that neither finishes nor fails.
	 */
	byte writeIndex;
	
	/**
	 * Scratch buffer, reused for each bag while encoding or decoding and set to null afterwards.
	 */
	byte[][] writeVec;
	
	static byte subTaskOverNum;
	
	static byte payMoney;//花钱数目
      
	/**
	 * Builds the summary for slot i from cal and the live party; day is always 1 to 31 here, which
	 * readDB depends on to tell a used slot from an empty one.
	 */
	void setRecordInfo(int i) {
      	save[i][0] = (byte) (cal.get(Calendar.MONTH) + 1);
    	save[i][1] = (byte) (cal.get(Calendar.DAY_OF_MONTH));
    	save[i][2] = (byte) (cal.get(Calendar.HOUR_OF_DAY));
    	save[i][3] = (byte) (cal.get(Calendar.MINUTE));
    	// Stores the same array object as GameEngine.roleTeam, not a copy.
    	saveTeam[i] = GameEngine.roleTeam;
    	// Levels are looked up through the team ids, e.g. team {2,0} stores role[2].level then
    	// role[0].level.
    	saveLevel[i] = new byte[GameEngine.roleTeam.length];
    	for(int j = 0; j < GameEngine.roleTeam.length; j++) 
    		saveLevel[i][j] = GameEngine.role[GameEngine.roleTeam[j]].level;
    }
	
	/**
	 * Performs one step per call and returns true only once writeIndex reaches 8; failures in step
	 * 4 return false with writeIndex reset to 0, so the caller starts over.
	 */
	public boolean writeDB(int index){
		cal = Calendar.getInstance();
		ByteArrayOutputStream baos=null;
	    switch (writeIndex) {
		case 0:
			break;

		case 1:
			break;
			
		// Snapshots the active sprite's position, direction and visibility into GameEngine so step
		// 4 writes them out; step 4 assumes this step ran earlier in the same sequence.
		case 2: {
			GameEngine.setPlayXY(GameEngine.sprite[GameEngine.spriteIndex].getX()
					, GameEngine.sprite[GameEngine.spriteIndex].getY(),
					GameEngine.sprite[GameEngine.spriteIndex].dir, GameEngine.sprite[GameEngine.spriteIndex].visible);
			
			setRecordInfo(index);
		}
			break;
		case 3: {
			openDB();
			
		}
			break;
			
		// Serializes everything into memory first so that the store receives one complete record
		// in a single call.
		case 4: {
			try {
	            baos = new ByteArrayOutputStream();
	            DataOutputStream outputStream = new DataOutputStream(baos);
	            	
	            	// Header is written first and always 4 bytes, so readDB can decode it even
	            	// when it does not load the rest.
	            	for(int j = 0; j < save[index].length; j++)
	            	{
		            	outputStream.writeByte(save[index][j]);
	            	}
	            	
	            	// Team length as one byte, then team ids, then levels with no count of their
	            	// own, since there is one level per team member.
	            	outputStream.writeByte(saveTeam[index].length);
			        for(int j = 0; j < saveTeam[index].length; j++)
			        {
			        	outputStream.writeByte(saveTeam[index][j]);
			        }
			        
			        for(int j = 0; j < saveLevel[index].length; j++)
			        {
			        	outputStream.writeByte(saveLevel[index][j]);
			        }
			        
				        // Exactly 300 script variables are written; readDB allocates a 300-byte
				        // array to match.
				        for(int j = 0; j < 300; j++)
				        {
				        	outputStream.writeByte(Script.scriptVar[j]);
				        }
			        
			        outputStream.writeShort(GameEngine.playX);
			        outputStream.writeShort(GameEngine.playY);
			        outputStream.writeShort(GameEngine.playDir);
			        outputStream.writeBoolean(GameEngine.isVisible);
			        outputStream.writeByte(GameEngine.spriteIndex);
			        outputStream.writeByte(payMoney);
			        outputStream.writeByte(GameEngine.gameRank);
			        outputStream.writeShort(curTask);
			        outputStream.writeByte(subTaskOverNum);
			        
			        
			        // Each Vector is written as an int count followed by its entries; a count of 0
			        // writes nothing more, which readDB handles by leaving the new Vector empty.
			        int length = GameEngine.subTaskBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	writeVec = new byte[1][GameEngine.subTaskBag.size()];
			        	
			        	for(int i = 0; i < GameEngine.subTaskBag.size(); i++)
				        {
			        		// Only the low 8 bits of each Integer are kept and readDB reads them
			        		// as signed bytes, so only values from -128 to 127 round-trip
			        		// unchanged; 200 comes back as -56.
			        		byte temp = ((Integer) GameEngine.subTaskBag.elementAt(i)).byteValue(); 
			        		writeVec[0][i] = temp;
				        }

			        	for(int i = 0; i < writeVec[0].length; i++)
			        	{
			        		outputStream.writeByte(writeVec[0][i]);
			        	}
			        }
			        
			        
			        outputStream.writeByte(GameMap.worldMapTileMax);
			        outputStream.writeInt(GameEngine.money);

			        outputStream.writeShort(GameEngine.talentPoint);
			        outputStream.writeByte(GameEngine.fishLevel);
			        outputStream.writeByte(GameEngine.hookMaxNum);
			        outputStream.writeShort(GameEngine.hookMaxWeight);
			        outputStream.writeByte(GameEngine.speed_lr);
			        outputStream.writeByte(GameEngine.speed_ud);
			        outputStream.writeShort(GameEngine.fishTime);
			        outputStream.writeByte(GameEngine.timeReduce);
				    outputStream.writeByte(GameEngine.mixLevel);
			        
			        
			        length = GameEngine.equBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Every equipment entry takes exactly 3 bytes in the record; shorter
			        	// arrays are padded with zeros, and readDB always reads 3 bytes per entry.
			        	writeVec = new byte[GameEngine.equBag.size()][3];
			        	for(int i = 0; i < GameEngine.equBag.size(); i++)
			        	{
			        		byte[] temp = (byte[]) GameEngine.equBag.elementAt(i);
			        		for(int j = 0; j < temp.length; j++)
			        		{
			        			writeVec[i][j] = temp[j];
			        		}
			        	}
			        	for(int i = 0; i < writeVec.length; i++)
			        	{
			        		for(int j = 0; j < writeVec[i].length; j++)
			        		{
			        			outputStream.writeByte(writeVec[i][j]);
			        		}
			        	}
			        }
			        
			        
			        length = GameEngine.itemBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Same fixed 3-byte layout as the equipment bag.
			        	writeVec = new byte[GameEngine.itemBag.size()][3];
			        	for(int i = 0; i < GameEngine.itemBag.size(); i++)
			        	{
			        		byte[] temp = (byte[]) GameEngine.itemBag.elementAt(i);
			        		for(int j = 0; j < temp.length; j++)
			        		{
			        			writeVec[i][j] = temp[j];
			        		}
			        	}
			        	for(int i = 0; i < writeVec.length; i++)
			        	{
			        		for(int j = 0; j < writeVec[i].length; j++)
			        		{
			        			outputStream.writeByte(writeVec[i][j]);
			        		}
			        	}
			        }
			        

			        
			        length = GameEngine.fishBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Same fixed 3-byte layout as the equipment bag.
			        	writeVec = new byte[GameEngine.fishBag.size()][3];
			        	for(int i = 0; i < GameEngine.fishBag.size(); i++)
			        	{
			        		byte[] temp = (byte[]) GameEngine.fishBag.elementAt(i);
			        		for(int j = 0; j < temp.length; j++)
			        		{
			        			writeVec[i][j] = temp[j];
			        		}
			        	}
			        	for(int i = 0; i < writeVec.length; i++)
			        	{
			        		for(int j = 0; j < writeVec[i].length; j++)
			        		{
			        			outputStream.writeByte(writeVec[i][j]);
			        		}
			        	}
			        }
			        
			        length = GameEngine.taskItemBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Same fixed 3-byte layout as the equipment bag.
			        	writeVec = new byte[GameEngine.taskItemBag.size()][3];
			        	for(int i = 0; i < GameEngine.taskItemBag.size(); i++)
			        	{
			        		byte[] temp = (byte[]) GameEngine.taskItemBag.elementAt(i);
			        		for(int j = 0; j < temp.length; j++)
			        		{
			        			writeVec[i][j] = temp[j];
			        		}
			        	}
			        	for(int i = 0; i < writeVec.length; i++)
			        	{
			        		for(int j = 0; j < writeVec[i].length; j++)
			        		{
			        			outputStream.writeByte(writeVec[i][j]);
			        		}
			        	}
			        }
			        
			        length = GameEngine.foodBookBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Integer list stored one byte per entry, with the same -128 to 127
			        	// round-trip range as the subtask bag.
			        	writeVec = new byte[1][GameEngine.foodBookBag.size()];
			        	for(int i = 0; i < GameEngine.foodBookBag.size(); i++)
			        	{
			        		byte temp = ((Integer)GameEngine.foodBookBag.elementAt(i)).byteValue();
			        		writeVec[0][i] = temp;
			        	}
			        	for(int i = 0; i < writeVec[0].length; i++)
			        	{
			        		outputStream.writeByte(writeVec[0][i]);
			        	}
			        }
			        
			        
			        length = GameEngine.itemBookBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Same one-byte-per-entry encoding as the food book.
			        	writeVec = new byte[1][GameEngine.itemBookBag.size()];
			        	for(int i = 0; i < GameEngine.itemBookBag.size(); i++)
			        	{
			        		byte temp = ((Integer)GameEngine.itemBookBag.elementAt(i)).byteValue();
			        		writeVec[0][i] = temp;
			        	}
			        	for(int i = 0; i < writeVec[0].length; i++)
			        	{
			        		outputStream.writeByte(writeVec[0][i]);
			        	}
			        }
			        
			        
			        
			        length = GameEngine.drugMapIndex.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Same one-byte-per-entry encoding as the food book.
			        	writeVec = new byte[1][GameEngine.drugMapIndex.size()];
			        	for(int i = 0; i < GameEngine.drugMapIndex.size(); i++)
			        	{
			        		byte temp = ((Integer)GameEngine.drugMapIndex.elementAt(i)).byteValue();
			        		writeVec[0][i] = temp;
			        	}
			        	for(int i = 0; i < writeVec[0].length; i++)
			        	{
			        		outputStream.writeByte(writeVec[0][i]);
			        	}
			        }
			        
			        
			        
			        // Unlike the other bags, entries here vary in size, so each one is prefixed
			        // with its own int length.
			        length = GameEngine.drugVMS.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	for(int i = 0; i < GameEngine.drugVMS.size(); i++)
			        	{
			        		byte[] tmp = ((byte[])GameEngine.drugVMS.elementAt(i));
			        		outputStream.writeInt(tmp.length);
			        		
			        		for(int j = 0; j < tmp.length; j++)
			        		{
			        			outputStream.writeByte(tmp[j]);
			        		}
			        	}
			        }
			        
			        
			        writeVec = null;
			        
			        
			        outputStream.writeByte(GameEngine.curMusic);
			        outputStream.writeInt(GameMap.infoMapId);
			        outputStream.writeInt(GameMap.infoX);
			        outputStream.writeInt(GameMap.infoY);
			        
			        
			        // No dimensions are written; readDB refills the existing array, so its shape
			        // must be the same when loading as when saving.
			        for(int j = 0; j < GameData.roleVauleData.length; j++)
			        {
			        	for(int k = 0; k < GameData.roleVauleData[j].length; k++)
			        	{
			        		outputStream.writeShort(GameData.roleVauleData[j][k]);
			        	}
			        }
			        
			        
			        // The team is written again here for the full load, separate from the summary
			        // copy in the header.
			        outputStream.writeByte(GameEngine.roleTeam.length);
			        for(int j = 0; j < GameEngine.roleTeam.length; j++)
			        {
			        	outputStream.writeByte(GameEngine.roleTeam[j]);
			        }
			        
			       
			        
			        // Always four roles, regardless of team size; itemData dimensions are not
			        // stored and readDB fills the role's existing arrays.
			        for(int j = 0; j < 4; j++)
			        {
			        	outputStream.writeByte(GameEngine.role[j].level);
			        	outputStream.writeShort(GameEngine.role[j].hp);
			        	outputStream.writeShort(GameEngine.role[j].mp);
			        	outputStream.writeShort(GameEngine.role[j].ep);
			        	outputStream.writeShort(GameEngine.role[j].exp);
			        	 
			        	for(int k = 0; k < GameEngine.role[j].itemData.length; k++)
			        	{
			        		for(int m = 0; m < GameEngine.role[j].itemData[k].length; m++)
			        		{
			        			outputStream.writeByte(GameEngine.role[j].itemData[k][m]);
			        		}
			        	}
			        	
			        	// A null array is written as length 0; readDB then leaves that role's
			        	// current array untouched.
			        	outputStream.writeByte(GameEngine.role[j].skillData == null ? 0 : GameEngine.role[j].skillData.length);
			        	if(GameEngine.role[j].skillData != null)
			        	{
			        		for(int k = 0; k < GameEngine.role[j].skillData.length; k++)
			        		{
			        			outputStream.writeByte(GameEngine.role[j].skillData[k]);
			        		}
			        	}
			        	
			        	// Talent rows are written flat after a row count; readDB rebuilds them as
			        	// rows of 2 bytes each.
			        	outputStream.writeByte(GameEngine.role[j].talentData == null ? 0 : GameEngine.role[j].talentData.length);
			        	if(GameEngine.role[j].talentData != null)
			        	{
			        		for(int k = 0; k < GameEngine.role[j].talentData.length; k++)
			        		{
			        			for(int m = 0; m < GameEngine.role[j].talentData[k].length; m++)
			        			{
			        				outputStream.writeByte(GameEngine.role[j].talentData[k][m]);
			        			}
			        		}
			        	}
			        }
			        
	            	byte[] data = baos.toByteArray();
	            	baos.close();
	            	outputStream.close();

	            	// overwrite the existing record, or add it if it does not exist yet
	        		try{
	            		// setRecord throws when record index+1 does not exist yet, and the
	            		// fallback then appends a new record instead.
	            		db.setRecord(index + 1, data, 0, data.length);
	            	}catch(Exception e){
	            		db.addRecord(data, 0, data.length);
	            	}
	      		    db.closeRecordStore();
				
			} catch (Exception e) {
				e.printStackTrace();
				writeIndex = 0;
				isSave = false;
				setInfo(new String[] { "保存出错！" });
				return false;
			}

		}
			break;

		case 5:
			break;

		case 6:
			break;

		case 7:
			break;

		// The final step; writeIndex stays at 8, so further calls keep returning true.
		case 8: {
			return true;
		}

		default:
			break;
		}
		// Steps 0, 1 and 5 to 7 do nothing but advance the counter.
		writeIndex++;
		return false;
	}
	
	/**
	 * Returns true when the record was read; returns false for an empty slot, where the game is
	 * reset instead, and for any exception, such as a missing record.
	 */
	public boolean readDB(int index,boolean load){
		DataInputStream dis=null;
		ByteArrayInputStream bais=null;
		openDB();
		
		try {
			// Slot index maps to record id index+1, e.g. slot 0 is record 1.
			bais = new ByteArrayInputStream(db.getRecord(index+1));
	        dis = new DataInputStream(bais);
	        
	        byte len;
	        
            for(int j = 0; j < save[index].length; j++)
            {
            	save[index][j] = dis.readByte();
            }
            
    		// A corrupt negative length throws when the arrays are allocated, which ends up in the
    		// catch and returns false.
    		len = dis.readByte();
        	saveTeam[index] = new byte[len];
        	saveLevel[index] = new byte[len];
        	for(int j = 0; j < saveTeam[index].length; j++)
	        {
        		saveTeam[index][j] = dis.readByte();
	        }
	        
	        for(int j = 0; j < saveLevel[index].length; j++)
	        {
	        	saveLevel[index][j] = dis.readByte();
	        }
	        
			// With load false only the slot summary is refreshed, and the rest of the record is
			// left unread.
			if(load) {
				// setRecordInfo never stores day 0, so a zero day marks a slot that holds no real
				// save.
				if (save[index][1] == 0) { //清空数据 为新的游戏
					engine.allInit();
					bais.close();
					dis.close();
					db.closeRecordStore();
					return false;
				}
				// Replaces the array instead of filling it, so any other holder of the old
				// reference keeps the old values.
				Script.scriptVar = new byte[300];
				for (int i = 0; i < Script.scriptVar.length; i++) {
					Script.scriptVar[i] = dis.readByte();
				}
				GameEngine.playX = dis.readShort();
				GameEngine.playY = dis.readShort();
				GameEngine.playDir = dis.readShort();
				GameEngine.isVisible = dis.readBoolean();
				GameEngine.spriteIndex = dis.readByte();
				payMoney = dis.readByte();
				GameEngine.gameRank = dis.readByte();
				curTask = dis.readShort();
				subTaskOverNum = dis.readByte();

				// Each bag is rebuilt as a new Vector, so nothing from the session before the load
				// survives, even when the stored count is 0.
				GameEngine.subTaskBag = new Vector<Integer>();
				int length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[1][length];
					for (int i = 0; i < length; i++) {
						writeVec[0][i] = dis.readByte();
						GameEngine.subTaskBag.addElement(new Integer(writeVec[0][i]));
					}
				}

				
				GameMap.worldMapTileMax = dis.readByte();
				GameEngine.money = dis.readInt();

				GameEngine.talentPoint = dis.readShort();
				GameEngine.fishLevel = dis.readByte();
				GameEngine.hookMaxNum = dis.readByte();
				GameEngine.hookMaxWeight = dis.readShort();
				GameEngine.speed_lr = dis.readByte();
				GameEngine.speed_ud = dis.readByte();
				GameEngine.fishTime = dis.readShort();
				GameEngine.timeReduce = dis.readByte();
				GameEngine.mixLevel = dis.readByte();

				GameEngine.equBag = new Vector<byte[]>();
				length = dis.readInt();
				if (length != 0) {
					// Reads the fixed 3 bytes per entry that writeDB emits and wraps each entry in
					// its own new array.
					writeVec = new byte[length][3];
					for (int i = 0; i < length; i++) {
						for (int j = 0; j < 3; j++) {
							writeVec[i][j] = dis.readByte();
						}
						GameEngine.equBag.addElement(new byte[] { writeVec[i][0], writeVec[i][1], writeVec[i][2] });
					}
				}

				GameEngine.itemBag = new Vector<byte[]>();
				length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[length][3];
					for (int i = 0; i < length; i++) {
						for (int j = 0; j < 3; j++) {
							writeVec[i][j] = dis.readByte();
						}
						GameEngine.itemBag.addElement(new byte[] { writeVec[i][0], writeVec[i][1], writeVec[i][2] });
					}
				}

				GameEngine.fishBag = new Vector<byte[]>();
				length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[length][3];
					for (int i = 0; i < length; i++) {
						for (int j = 0; j < 3; j++) {
							writeVec[i][j] = dis.readByte();
						}
						GameEngine.fishBag.addElement(new byte[] { writeVec[i][0], writeVec[i][1], writeVec[i][2] });
					}
				}

				GameEngine.taskItemBag = new Vector<byte[]>();
				length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[length][3];
					for (int i = 0; i < length; i++) {
						for (int j = 0; j < 3; j++) {
							writeVec[i][j] = dis.readByte();
						}
						GameEngine.taskItemBag.addElement(new byte[] { writeVec[i][0], writeVec[i][1], writeVec[i][2] });
					}
				}

				GameEngine.foodBookBag = new Vector<Integer>();
				length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[1][length];
					for (int i = 0; i < length; i++) {
						writeVec[0][i] = dis.readByte();
						GameEngine.foodBookBag.addElement(new Integer(writeVec[0][i]));
					}
				}

				GameEngine.itemBookBag = new Vector<Integer>();
				length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[1][length];
					for (int i = 0; i < length; i++) {
						writeVec[0][i] = dis.readByte();
						GameEngine.itemBookBag.addElement(new Integer(writeVec[0][i]));
					}
				}

				GameEngine.drugMapIndex = new Vector<Integer>();
				length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[1][length];
					for (int i = 0; i < length; i++) {
						writeVec[0][i] = dis.readByte();
						GameEngine.drugMapIndex.addElement(new Integer(writeVec[0][i]));
					}
				}

				GameEngine.drugVMS = new Vector<byte[]>();
				length = dis.readInt();
				if (length != 0) {
					for (int i = 0; i < length; i++) {
						// Each entry's length prefix is read first, matching the writeDB layout
						// for this bag.
						int lentmp = dis.readInt();
						byte[] tmp = new byte[lentmp];
						for (int j = 0; j < lentmp; j++) {
							tmp[j] = dis.readByte();
						}
						GameEngine.drugVMS.addElement(tmp);
					}
				}

				writeVec = null;

				GameEngine.curMusic = dis.readByte();
				GameMap.infoMapId = dis.readInt();
				GameMap.infoX = dis.readInt();
				GameMap.infoY = dis.readInt();

				for (int j = 0; j < GameData.roleVauleData.length; j++) {
					for (int k = 0; k < GameData.roleVauleData[j].length; k++) {
						GameData.roleVauleData[j][k] = dis.readShort();
					}
				}

				// A team longer than 127 members cannot be stored in this byte.
				byte TeamLen = dis.readByte();
				GameEngine.roleTeam = new byte[TeamLen];
				for (int j = 0; j < GameEngine.roleTeam.length; j++) {
					GameEngine.roleTeam[j] = dis.readByte();
				}

				// Exactly four roles are read, matching the fixed loop in writeDB; role objects
				// and their itemData arrays must already exist.
				for (int j = 0; j < 4; j++) {
					GameEngine.role[j].level = dis.readByte();
					GameEngine.role[j].hp = dis.readShort();
					GameEngine.role[j].mp = dis.readShort();
					GameEngine.role[j].ep = dis.readShort();
					GameEngine.role[j].exp = dis.readShort();

					for (int k = 0; k < GameEngine.role[j].itemData.length; k++) {
						for (int m = 0; m < GameEngine.role[j].itemData[k].length; m++) {
							GameEngine.role[j].itemData[k][m] = dis.readByte();
						}
					}

					// A count of 0 keeps the role's current skillData, mirroring the null case on
					// the write side.
					byte skillLen = dis.readByte();
					if (skillLen != 0) {
						GameEngine.role[j].skillData = new byte[skillLen];
						for (int k = 0; k < GameEngine.role[j].skillData.length; k++) {
							GameEngine.role[j].skillData[k] = dis.readByte();
						}
					}

					byte talentLen = dis.readByte();
					if (talentLen != 0) {
						// Rows are rebuilt at 2 bytes each, so stored talent rows must have been 2
						// bytes wide for the following fields to line up.
						GameEngine.role[j].talentData = new byte[talentLen][2];

						for (int k = 0; k < GameEngine.role[j].talentData.length; k++) {
							for (int m = 0; m < GameEngine.role[j].talentData[k].length; m++) {
								GameEngine.role[j].talentData[k][m] = dis.readByte();
							}
						}
					}
				}
				noBattleTime = 0;
			}
			// The store is closed on success only; on an exception it is left as it was.
			bais.close();
	        dis.close();
		    db.closeRecordStore();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			
			return false;
		}
	}
	
	
    boolean keyPressUp = false;
    boolean keyPressDown = false;
    public static boolean confirmKey = false;
}
