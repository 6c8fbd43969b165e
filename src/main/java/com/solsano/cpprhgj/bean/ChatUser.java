/*
 * Maps a row of the ORMLite table ChatUser: an id the database generates, and a chat account
 * string.
 */
package com.solsano.cpprhgj.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ChatUser")
public class ChatUser {
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String chat_account;
}
