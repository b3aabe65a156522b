/*
 * Stores the app's messages in one SQLite table through a single static connection that
 * getDatabase opens lazily and closeDatabase drops. addMessages writes a batch in one transaction
 * and then broadcasts "message_update"; getMessageList reads the rows visible to the current local
 * user and rebuilds the related summaries from their JSON columns. Both of those close the shared
 * connection when done, so the next access reopens it, while the delete and read-marking methods
 * leave it open. Any schema upgrade drops the table, discarding all stored messages.
 */
package net.valdelio.doyou.android.component.utility;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.Message;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.data.base.DataObjectBase;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;

public class OpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "doyou.db";
	/**
	 * Raising this value makes onUpgrade drop and recreate the message table on existing installs.
	 */
	private static final int DATABASE_VERSION = 18;
	private static SQLiteDatabase db;

	public OpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns null when opening fails, after passing the error to SystemUtil.handleException.
	 * Locking is disabled on the connection, so concurrent use is left to callers.
	 */
	public static SQLiteDatabase getDatabase() {
		try {
			if (db == null) {
				db = new OpenHelper(SharedApplication.getInstance())
						.getWritableDatabase();
				db.setLockingEnabled(false);
			}
			return db;
		} catch (Exception e) {
			SystemUtil.handleException(e);
			return null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message("
				+ "id LONG PRIMARY KEY ON CONFLICT REPLACE,"
				+ "created_time LONG," + "type INTEGER," + "title TEXT,"
				+ "content TEXT," + "url TEXT," + "user_summary TEXT,"
				+ "dynamic_summary TEXT," + "resource_summary TEXT,"
				+ "status INTEGER, " + "user_id LONG" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS message");
		onCreate(db);
	}

	/**
	 * With no local user or user id, only types 1 and 2 are returned; otherwise rows for that user
	 * plus all rows with no user, so user id 7 sees user_id 7 or NULL. Results are newest first.
	 */
	public static List<Message> getMessageList() {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM message ");
		LocalUser localUser = SharedApplication.getInstance().getLocalUser();
		if (localUser == null || localUser.id == null) {
			builder.append("WHERE type = ").append(1)
					.append(" OR type = ").append(2);
		} else {
			builder.append("WHERE user_id = ").append(localUser.id)
					.append(" OR user_id IS NULL");
		}
		builder.append(" ORDER BY created_time DESC");

		Cursor cursor = getDatabase().rawQuery(builder.toString(), null);
		List<Message> messageList;
		if (cursor != null) {
			messageList = new ArrayList<Message>(cursor.getCount());
			if (cursor.moveToFirst()) {
				// Column indexes are resolved once before the loop rather than per row.
				int idIndex = cursor.getColumnIndex("id");
				int createdTimeIndex = cursor.getColumnIndex("created_time");
				int contentIndex = cursor.getColumnIndex("content");
				int titleIndex = cursor.getColumnIndex("title");
				int urlIndex = cursor.getColumnIndex("url");
				int typeIndex = cursor.getColumnIndex("type");
				int userIndex = cursor.getColumnIndex("user_summary");
				int dynamicIndex = cursor.getColumnIndex("dynamic_summary");
				int resourceIndex = cursor.getColumnIndex("resource_summary");
				int statusIndex = cursor.getColumnIndex("status");

				do {
					Message message = new Message();
					message.id = cursor.getLong(idIndex);
					message.createdTime = cursor.getLong(createdTimeIndex);
					message.content = cursor.getString(contentIndex);
					message.title = cursor.getString(titleIndex);
					message.url = cursor.getString(urlIndex);
					message.type = cursor.getInt(typeIndex);
					String jsonContent = cursor.getString(userIndex);
					// An empty column leaves the related field null; a parse failure is logged but
					// the partly filled object stays attached, since it is assigned before
					// parsing.
					if (StrUtils.notEmpty(jsonContent)) {
						message.relatedUser = new UserSummary();
						try {
							message.relatedUser.parseJsonString(jsonContent);
						} catch (Exception e) {
							SystemUtil.handleException(e);
						}
					}
					jsonContent = cursor.getString(dynamicIndex);
					if (StrUtils.notEmpty(jsonContent)) {
						message.relatedDynamic = new Dynamic();
						try {
							message.relatedDynamic.parseJsonString(jsonContent);
						} catch (Exception e) {
							SystemUtil.handleException(e);
						}
					}
					jsonContent = cursor.getString(resourceIndex);
					if (StrUtils.notEmpty(jsonContent)) {
						message.relatedResource = new ResourceSummary();
						try {
							message.relatedResource.parseJsonString(jsonContent);
						} catch (Exception e) {
							SystemUtil.handleException(e);
						}
					}
					message.status = cursor.getInt(statusIndex);
					messageList.add(message);
				} while (cursor.moveToNext());
			}
			// Closes the cursor and the shared connection only when a cursor was returned.
			cursor.close();
			closeDatabase();
		} else {
			messageList = new LinkedList<Message>();
		}
		return messageList;
	}

	/**
	 * The eleven placeholders follow the column list, matching bind indexes 1 to 11 below.
	 */
	private static final String ADD_MESSAGES_SQL = "INSERT INTO message("
			+ "id,created_time,type,title,content,url,user_summary,"
			+ "dynamic_summary,resource_summary,status,user_id) VALUES "
			+ "(?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Messages with a null id or type are skipped. If any insert throws, endTransaction rolls the
	 * batch back and the exception propagates, so the close and broadcast are skipped.
	 */
	public static void addMessages(Message[] messages) {
		if (messages == null || messages.length == 0) {
			return;
		}
		SQLiteDatabase db = getDatabase();

		SQLiteStatement addStatement = db.compileStatement(ADD_MESSAGES_SQL);
		db.beginTransaction();
		try {
			String jsonString;
			Long userId = null;
			LocalUser localUser = SharedApplication.getInstance().getLocalUser();
			if (localUser != null) {
				userId = localUser.id;
			}

			for (Message message : messages) {
				if (message.id == null || message.type == null) {
					continue;
				}
				addStatement.bindLong(1, message.id);
				if (message.createdTime != null) {
					addStatement.bindLong(2, message.createdTime);
				} else {
					addStatement.bindNull(2);
				}
				if (message.type != null) {
					addStatement.bindLong(3, message.type.intValue());
				} else {
					addStatement.bindNull(3);
				}
				if (StrUtils.notEmpty(message.title)) {
					addStatement.bindString(4, message.title);
				} else {
					addStatement.bindNull(4);
				}
				if (StrUtils.notEmpty(message.content)) {
					addStatement.bindString(5, message.content);
				} else {
					addStatement.bindNull(5);
				}
				if (StrUtils.notEmpty(message.url)) {
					addStatement.bindString(6, message.url);
				} else {
					addStatement.bindNull(6);
				}
				jsonString = getObjectSummaryText(message.relatedUser);
				if (jsonString != null) {
					addStatement.bindString(7, jsonString);
				} else {
					addStatement.bindNull(7);
				}
				jsonString = getObjectSummaryText(message.relatedDynamic);
				if (jsonString != null) {
					addStatement.bindString(8, jsonString);
				} else {
					addStatement.bindNull(8);
				}
				jsonString = getObjectSummaryText(message.relatedResource);
				if (jsonString != null) {
					addStatement.bindString(9, jsonString);
				} else {
					addStatement.bindNull(9);
				}
				if (message.status != null) {
					addStatement.bindLong(10, message.status.intValue());
				} else {
					// A missing status is stored as 2; setMessageRead later writes 1.
					addStatement.bindLong(10, 2L);
				}
				// types 1 and 2 are not tied to a user
				if (message.type.intValue() == 1
						|| message.type.intValue() == 2) {
					addStatement.bindNull(11);
				} else {
					// Other types carry the current user id when one is known; otherwise NULL,
					// which makes them appear in any logged-in user's list.
					if (userId != null) {
						addStatement.bindLong(11, userId);
					} else {
						addStatement.bindNull(11);
					}
				}
				addStatement.executeInsert();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			addStatement.close();
		}
		closeDatabase();
		SharedApplication.getInstance().sendBroadcast(
				new Intent("message_update"));
	}

	/**
	 * Opens a connection first if none is open, then closes it and clears the static so the next
	 * getDatabase reopens. A null connection makes close throw, which is caught and logged.
	 */
	public static void closeDatabase() {
		try {
			SQLiteDatabase db = getDatabase();
			db.close();
			OpenHelper.db = null;
		} catch (Exception e) {
			SystemUtil.handleException(e);
		}
	}

	/**
	 * Null objects and serialization failures both yield null, which callers bind as SQL NULL.
	 */
	private static <T extends DataObjectBase> String getObjectSummaryText(
			T object) {
		if (object != null) {
			try {
				return object.toJsonString();
			} catch (Exception e) {
				SystemUtil.handleException(e);
			}
		}
		return null;
	}

	public static void deleteMessage(Long id) {
		if (id == null) {
			return;
		}
		// The id is concatenated as the decimal text of a Long.
		String idString = String.valueOf(id);
		String builder = "DELETE FROM message WHERE id = "
				+ idString;
		getDatabase().execSQL(builder);
	}

	/**
	 * One id delegates to deleteMessage; otherwise a single compiled statement is rebound per id,
	 * with no enclosing transaction, so each delete commits on its own.
	 */
	public static void deleteMessages(List<Long> ids) {
		if (ids == null || ids.size() <= 0) {
			return;
		}
		if (ids.size() == 1) {
			deleteMessage(ids.get(0));
			return;
		}
		SQLiteStatement deleteStatement = getDatabase().compileStatement(
				"DELETE FROM message WHERE id = ?");
		for (Long id : ids) {
			deleteStatement.bindLong(1, id);
			deleteStatement.execute();
		}
		deleteStatement.close();
	}

	/**
	 * 直接将message标识为已读状态
	 */
	public static void setMessageRead(Long id) {
		if (id == null) {
			return;
		}
		String idString = String.valueOf(id);
		String builder = "UPDATE message SET status = 1 WHERE id = "
				+ idString;
		getDatabase().execSQL(builder);
	}
}
