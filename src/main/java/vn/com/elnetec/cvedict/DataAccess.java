/*
 * Reads dictionary entries and keeps per-user bookmarks and history in two SQLite files under one
 * directory: index.db holds the word index, and dbuser.sqlite holds user state. Each entry's
 * meaning comes from the native GetDataById call, whose bytes are decoded as UTF-8. Every method
 * opens its own connection and closes it before returning, so no connection is shared between
 * calls. Bookmark and history readers collect row ids from dbuser.sqlite and then call loadPage,
 * which opens index.db, so two connections are open at once. Both history tables work as fixed
 * rings of rows, where adding an entry moves positions rather than inserting a row.
 */
package vn.com.elnetec.cvedict;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DataAccess {

	/**
	 * Directory holding dbuser.sqlite and index.db; it is also passed to the native reader on
	 * every lookup.
	 */
	private String dataDir = "";	
	
	public DataAccess(String dataDir){
		this.dataDir = dataDir;
	}
	
	/**
	 * Returns the raw meaning bytes for an index row id; callers decode them as UTF-8 and store
	 * the result as the meaning.
	 */
	public native byte[] GetDataById(int id,String dataDir);
	static {
		 System.loadLibrary("dataacess");
	}
	
	/**
	 * The url is bound as a parameter; a null url becomes the literal text "null" through
	 * String.valueOf, so it matches no real row.
	 */
	public boolean hasBookmarkUrl(String url){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		boolean has = false;
		if(db.isOpen()){
			String query = "select id,title,url from webbookmark where url =?;";
			
			Cursor cursorbm = db.rawQuery(query ,new String[]{String.valueOf(url)});			
			if (cursorbm.moveToFirst()) {
				while (cursorbm.isAfterLast() == false) {			
					has = true;					
					cursorbm.moveToNext();
				}
			}
			cursorbm.close();
		}
		db.close();
		return has;
	}
	
	/**
	 * Rows are kept and only idtu is nulled, so the history ring keeps its slots; getHistoryPages
	 * skips rows whose idtu is null.
	 */
	public void clearHistoryIds(){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen())
		{	
			db.execSQL("update his set idtu = null;");
		}
		db.close();
	}
	
	/**
	 * Like clearHistoryIds, this empties the slots without deleting them, and getWebHistory
	 * filters on url not null.
	 */
	public void clearWebHistory(){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen())
		{
			db.execSQL("update webhis set url =null,title=null");						
		}
		db.close();
	}
	
	/**
	 * Deletes every row for this id, so a word bookmarked twice by addBookmark is fully removed.
	 */
	public void removeBookmarkByTuId(int idTu){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen())
		{
			db.execSQL("delete from bm where idTu = " + idTu);			
		}
		db.close();
	}
	
	public void removeWebBookmarkById(int id){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen())
		{
			db.execSQL("delete from webbookmark  where id=" + id);			
		}
		db.close();
	}
	
	public void removeWebBookmarkByUrl(String url){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen())
		{
			db.execSQL("delete from webbookmark  where url=?", new Object[]{url});			
		}
		db.close();
	}
	
	/**
	 * Newest bookmarks come first because of the descending id order; each id costs one loadPage
	 * call, and with it one more open of index.db.
	 */
	public List<WordEntry> getBookmarkedPages(){
		List<WordEntry> pages = new ArrayList<WordEntry>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen()){			
			String query = "select idtu from bm order by id desc";
			Cursor cursorbm = db.rawQuery(query ,new String[]{});
			
			if (cursorbm.moveToFirst()) {
				while (cursorbm.isAfterLast() == false) {
					int idTu = cursorbm.getInt(0);
					WordEntry page=loadPage(idTu);
					pages.add(page);
					cursorbm.moveToNext();
				}
			}
			cursorbm.close();
		}
		db.close();
		return pages;
	}

	public List<BookmarkItem> getWebBookmarks(){
		List<BookmarkItem> pages = new ArrayList<BookmarkItem>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen()){
			String query = "select id,title,url from webbookmark order by id desc";
			
			Cursor cursorbm = db.rawQuery(query ,new String[]{});
			
			if (cursorbm.moveToFirst()) {
				while (cursorbm.isAfterLast() == false) {				
					int id =cursorbm.getInt(0);					
					
					BookmarkItem item = new BookmarkItem();
					item.setId(id);
					item.setTitle(cursorbm.getString(1));
					item.setUrl(cursorbm.getString(2));
					pages.add(item);
					
					cursorbm.moveToNext();
				}
			}
			cursorbm.close();
		}
		db.close();
		return pages;
	}	

	/**
	 * Position 1 is the newest entry, so results run from newest to oldest, capped at 100 rows
	 * starting at offset 0.
	 */
	public List<BookmarkItem> getWebHistory(){
		List<BookmarkItem> pages = new ArrayList<BookmarkItem>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen()){			
			String query = "select id,title,url from webhis where url not null order by pos limit 0,100";
			
			Cursor cursorbm = db.rawQuery(query ,new String[]{});
			
			if (cursorbm.moveToFirst()) {
				while (cursorbm.isAfterLast() == false) {				
					int id =cursorbm.getInt(0);					
					
					BookmarkItem item = new BookmarkItem();
					item.setId(id);				
					item.setTitle(cursorbm.getString(1));
					item.setUrl(cursorbm.getString(2));				
					pages.add(item);
					
					cursorbm.moveToNext();
				}
			}
			cursorbm.close();
		}
		db.close();
		return pages;
	}	
	
	/**
	 * The rowid is unique, so the loop runs at most once; when no row matches, an empty WordEntry
	 * with default fields is returned rather than null.
	 */
	public WordEntry loadPage(int rowId){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"index.db"), null);
		
		WordEntry page = new WordEntry();
		if(db.isOpen()){
			String query = "select rowid,w,t,s from w where rowid =" + rowId;
			Cursor cursorTheWord = db.rawQuery(query ,new String[]{});
			if (cursorTheWord.moveToFirst()) {
				while (cursorTheWord.isAfterLast() == false) {
					String word = cursorTheWord.getString(1);
					page.setRowId(rowId);
					page.setWord(word);
					
					byte[] buffer = GetDataById(rowId,dataDir);
					String result ="";
					try {
						// UTF-8 is a charset every Java platform must support, so the catch is not
						// reached in practice and result keeps its empty default only then.
						result = new String(buffer, "UTF-8");
					} catch (UnsupportedEncodingException e) {						
						e.printStackTrace();
					}
					page.setVariant(cursorTheWord.getInt(2));
					page.setPinyin(cursorTheWord.getString(3));
					
					page.setMeaning(result);
					cursorTheWord.moveToNext();
				}
			}
			cursorTheWord.close();
		}
		db.close();
		return page;
	}
	/**
	 * No duplicate check is made here, so callers use isBookmarked first if each word should
	 * appear once.
	 */
	public void addBookmark(int idTu){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen()){
			String insertBookmark = "insert into bm(idTu) values(" + idTu +");";
			db.execSQL(insertBookmark);	
			
		}
		db.close();
	}
	
	public void addWebBookmark(String title,String url){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen()){
			String insertBookmark = "insert into webbookmark(title,url) values(?,?)";
			db.execSQL(insertBookmark, new Object[]{title, url});				
		}
		db.close();
	}
	
	public void addWebHistory(String url, String title){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen()){
			// shift every entry down; the row pushed past the last slot is reused as the newest one
			String updateHistory1 = "update webhis set pos = pos +1";			
			db.execSQL(updateHistory1);
			
			// The new entry is stored only when some row sat at pos 2000 before the shift;
			// otherwise this update matches nothing, and every position still grows by one.
			String updateHistory2 = "update webhis set pos =1, title =?,url =? where pos=2001";
			db.execSQL(updateHistory2, new Object[]{title, url});						
		}
		db.close();
	}
	/**
	 * Exact match on w with the given row excluded; unlike searchPages and loadPage, variant and
	 * pinyin are not filled in.
	 */
	public List<WordEntry> findOtherPagesWithWord(String theWord,int theIdTu){
		List<WordEntry> pages = new ArrayList<WordEntry>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"index.db"), null);
		if(db.isOpen()){
			String query = "select rowid,w from w where w =? and rowid <>" + theIdTu;
			
			Cursor cursorTheWord = db.rawQuery(query ,new String[]{String.valueOf(theWord)});
			
			if (cursorTheWord.moveToFirst()) {
				while (cursorTheWord.isAfterLast() == false) {
					int idTu = cursorTheWord.getInt(0);
					String word = cursorTheWord.getString(1);
					
					WordEntry page = new WordEntry();
					page.setRowId(idTu);
					page.setWord(word);
					
					byte[] buffer = GetDataById(idTu,dataDir);
					String result ="";
					try {
						result = new String(buffer, "UTF-8");
					} catch (UnsupportedEncodingException e) {						
						e.printStackTrace();
					}
					page.setMeaning(result);
					pages.add(page);
					
					cursorTheWord.moveToNext();
				}
			}
			cursorTheWord.close();
		}
		db.close();
		return pages;
	}
	public List<WordEntry> searchPages(String searchText){
		List<WordEntry> pages = new ArrayList<WordEntry>();
		// An empty text would become the pattern "*" and match every row, so the method returns an
		// empty list at once.
		if(searchText.length()==0)
			return pages;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"index.db"), null);
		if(db.isOpen()){
			// GLOB is a case-sensitive prefix match on either the word or the s column. For
			// example, "ab" becomes "ab*" and matches "abc" but not "Abc". Any *, ? or [ typed by
			// the user also acts as a wildcard.
			String query = "select rowid,w,t,s from w where w glob ? or s glob ? limit 0,100";
			Cursor cursorTheWord = db.rawQuery(query ,new String[]{searchText + "*", searchText + "*"});
			
			if (cursorTheWord.moveToFirst()) {
				while (cursorTheWord.isAfterLast() == false) {
					int id = cursorTheWord.getInt(0);
					String word = cursorTheWord.getString(1);
					WordEntry page = new WordEntry();
					page.setRowId(id);
					page.setWord(word);
					
					byte[] buffer = GetDataById(id,dataDir);
					String result ="";
					try {
						result = new String(buffer, "UTF-8");
					} catch (UnsupportedEncodingException e) {						
						e.printStackTrace();
					}
					page.setVariant(cursorTheWord.getInt(2));
					page.setPinyin(cursorTheWord.getString(3));
					
					page.setMeaning(result);
					pages.add(page);
					
					cursorTheWord.moveToNext();
				}
			}
			cursorTheWord.close();
		}
		db.close();
		return pages;
	}
	
	/**
	 * Returns true as soon as at least one row exists, whatever the number of duplicates; the
	 * getInt result is unused.
	 */
	public boolean isBookmarked(int idTu){		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		boolean has = false;
		if(db.isOpen()){
			String query = "SELECT idTu from bm where idTu = " + idTu ;
			Cursor cursorbm = db.rawQuery(query ,new String[]{});
			if (cursorbm.moveToFirst()) {
				while (cursorbm.isAfterLast() == false) {
					cursorbm.getInt(0);
					cursorbm.moveToNext();
					has=true;
				}
			}
			cursorbm.close();
		}
		db.close();
		return has;
	}
	/**
	 * Entries are ordered by pos, so the newest, at pos 1, comes first; cleared slots with null
	 * idtu are skipped.
	 */
	public List<WordEntry> getHistoryPages(){
		List<WordEntry> pages = new ArrayList<WordEntry>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen()){
			String query = "select idtu from his where idtu not null order by pos";
			
			Cursor cursorbm = db.rawQuery(query ,new String[]{});
			
			if (cursorbm.moveToFirst()) {
				while (cursorbm.isAfterLast() == false) {											
					int idTu = cursorbm.getInt(0);
					WordEntry page = this.loadPage(idTu);
					pages.add(page);
					
					cursorbm.moveToNext();
				}
			}
			cursorbm.close();
		}
		db.close();
		return pages;
	}
	/**
	 * The ring holds 200 entries only if the his table was seeded with rows at positions 1 through
	 * 200; otherwise the second update finds no row at 201 and the new id is dropped.
	 */
	public void addHistory(int idTuNew){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir,
        		"dbuser.sqlite"), null);
		if(db.isOpen()){
			// shift every entry down; the row pushed past the last slot is reused as the newest one
			String updateHistory1 = "update his set pos = pos +1";			
			db.execSQL(updateHistory1);
			
			// For example, rows at 1..200 move to 2..201, and the row at 201 becomes pos 1 holding
			// idTuNew, which drops the oldest entry.
			String updateHistory2 = "update his set pos =1, idTu =" + idTuNew
										+" where pos=201";
			db.execSQL(updateHistory2);						
		}
		db.close();
	}
}
