/*
 * Stores the game's progress and edited level blocks as a single record in an RMS record store and
 * reads them back. save deletes the whole store and then writes one record built by writeState;
 * load reads the first record through readState. The record is a sequence of big-endian ints:
 * version 60, eleven game fields, the loaded block count, the block indices, and then BOARD_SIZE
 * ints of packedData for each index. writeState and readState must therefore keep the same field
 * order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager extends Context {

    /**
     * A missing store also raises RecordStoreException, which is ignored here.
     */
    private static void deleteStore() {
        try {
            RecordStore.deleteRecordStore("3DR.TAHK2020");
        } catch (RecordStoreException ignored) {
        }
    }

    private static void closeStore(RecordStore store) {
        try {
            if (store != null) store.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
    }

    private void writeState(DataOutputStream out) {
        try {
            out.writeInt(60); // version
			
            out.writeInt(game.stage); // stage
            out.writeInt(game.lives); // lives
            out.writeInt(game.armor); // star level
            out.writeInt(game.score); // score
            out.writeInt(game.rockets); // rockets
			out.writeInt(game.vibraOn ? 1 : 0); // vibra
			out.writeInt(game.cardsBought); // map packs
			out.writeInt(game.editorUnlocked ? 1 : 0); // editor
			out.writeInt(game.gameBought ? 1 : 0); // bought
			out.writeInt(game.shields); // capsules
			out.writeInt(game.highScore); // high score
			out.writeInt(game.board.loadedCount); // loadedCount
			
			for (int i=0; i<game.board.loadedCount; i++)
				out.writeInt(game.board.loadedBlocks[i]); // write board indexes

			// Indices in loadedBlocks are already wrapped, so blockOffset returns their own
			// offset.
			for (int i=0; i<game.board.loadedCount; i++) {
				int idx = game.board.blockOffset(game.board.loadedBlocks[i]);
				for (int j=0; j<Board.BOARD_SIZE; j++)
					out.writeInt(game.board.packedData[j + idx]); // write board data
			}
        } catch (IOException ignored) {
        }
    }  

    private void readState(DataInputStream in) {
        // An IOException part-way through leaves the fields read so far in place.
        try {
			int version = in.readInt();

			// Any other version leaves the game state untouched, yet load still reports success.
			if (version==60)
			{
	            game.stage = in.readInt();
				
				game.lives = in.readInt();
	            game.armor = in.readInt();
				game.score = in.readInt();
	            game.rockets = in.readInt();

				// Flags are written as 1 or 0; any positive value reads as true.
				game.vibraOn = in.readInt()>0;
				game.cardsBought = in.readInt();
				game.editorUnlocked = in.readInt()>0;
				game.gameBought = in.readInt()>0;
				
				game.shields = in.readInt();
				game.highScore = in.readInt();
				game.board.loadedCount = in.readInt();
				
				for (int i=0; i<game.board.loadedCount; i++)
					game.board.loadedBlocks[i] = in.readInt(); 
					
				// Saved blocks overwrite the matching blocks of packedData, which must already be
				// loaded for blockOffset to give the same offsets.
				for (int i=0; i<game.board.loadedCount; i++)
				{
					int idx = game.board.blockOffset(game.board.loadedBlocks[i]);
					for (int j=0; j<Board.BOARD_SIZE; j++)
						game.board.packedData[j + idx] = in.readInt();
				}
			}    
        } catch (IOException ignored) {
        }
    }

    public final boolean load() {
        RecordStore recordStore = null;
        try {

            // Opening with create set to true means a first run finds an empty store, reads
            // nothing and returns true.
            recordStore = RecordStore.openRecordStore("3DR.TAHK2020", true);

			RecordEnumeration enumRecords = recordStore.enumerateRecords(null, null, false);
            // Only the first record is read, and save keeps the store to that one record.
            if (enumRecords.hasNextElement()) {
			    byte[] data = enumRecords.nextRecord();
                ByteArrayInputStream in0 = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(in0);
                readState(in);
                try {
                    in.close();
                    in0.close();
                } catch (IOException ignored) {
                }
            }
			
            recordStore.closeRecordStore();

            return true;
        } catch (RecordStoreException ignored) {
            closeStore(recordStore);
        }
        // After an RMS failure the store is deleted, so the next load starts from an empty one.
        deleteStore();
        return false;
    }

    public final boolean save() {
        // Deleting first ensures the new record is the only one in the store.
        deleteStore();
        RecordStore store = null;
        try {
			store = RecordStore.openRecordStore("3DR.TAHK2020", true);
			
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            try {
                // An IOException while writing is swallowed, and whatever bytes were written are
                // still stored.
                writeState(out);
                out.close();
                byteOut.close();
            } catch (IOException ignored) {
            }
            byte[] array = byteOut.toByteArray();

            store.addRecord(array, 0, array.length);
            store.closeRecordStore();
			
            return true;
        } catch (RecordStoreException ignored) {
            closeStore(store);
        }

        return false;
    }
}
