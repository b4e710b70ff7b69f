/*
 * Collects shared constants: int codes that tell UI Handlers what to do, Bundle keys for refresh
 * payloads, swap action codes, advertising IDs and the path of the top executable. Many int codes
 * share a value, for example several pairs from 15 to 22, so a code is only unambiguous inside a
 * handler that uses one member of each pair.
 */
package com.ralvatro.alinuxtools;

public class Constants {

	// ------------------- HANDLERS---------------------//
	public static final int HANDLE_ABRE = 0;
	/**
	 * These five codes are the values Intro's cat Handler reads under "gatito"; any other value
	 * falls to its default branch and is ignored.
	 */
	public static final int HANDLE_CIERRA = 1;
	public static final int HANDLE_FINAL = 2;
	public static final int HANDLE_ABRE_BOCA = 4;
	public static final int HANDLE_ABRE_BOCA_MAS = 5;

	static final String ID_DEV_STARTAPP = "YOUR_STARTAPP_DEVELOPER_ID";
	static final String ID_APP_STARTAPP = "YOUR_STARTAPP_APP_ID";
    /**
     * Partition results reuse 1 and 2, which are also cat-animation and refresh codes, so they
     * must go to a different handler.
     */
    public static final int FOUND_PARTITIONS = 2;
    public static final int NOT_FOUND_PARTITIONS = 1;
	static final int HANDLE_NATIVE_REFRESH = 1;
    public static final int HANDLE_REFRESH_TOAST = 3;
    public static final int HANDLE_REFRESH_ANDROID = 2;
    public static final int HANDLE_REFRESH_RAM = 4;
    public static final int HANDLE_REFRESH_INTERNAL = 5;
    public static final int HANDLE_REFRESH_SWAP = 6;
    public static final int HANDLE_HIDDEN_SWAP = 7;
    public static final int HANDLE_REFRESH_INTERNAL_PERCENTAGES = 8;
    public static final int HANDLE_REFRESH_RAM_PERCENTAGES = 9;
    public static final int HANDLE_REFRESH_SWAP_PERCENTAGES = 10;
    public static final int HANDLE_SET_LAYOUTS_MEMORY_LINES = 11;
    public static final int HANDLE_SHOW_SWAP = 12;
    public static final int HANDLE_SWAPP_NOT_IMPLEMENTED = 13;
    public static final int HANDLE_INIT_MEMORY_THREAD = 14;
    public static final int HANDLE_SET_LAYOUTS_STORAGE_LINES = 15;
    /**
     * This shares 15 with HANDLE_SET_LAYOUTS_STORAGE_LINES, and the pairs through 22 overlap the
     * same way. A single switch cannot use both members of a pair as case labels, because Java
     * rejects duplicate case constants.
     */
    public static final int HANDLE_SWAP_PARTITION_NOT_ENABLED= 15;
    public static final int HANDLE_SWAP_FILE_SUCCES = 16;
    public static final int HANDLE_REFRESH_INT_STORAGE = 16;
    public static final int HANDLE_REFRESH_INT_STORAGE_PERCENTAGES = 17;
    public static final int HANDLE_NOT_SPACE_AVAIALABLE = 17;
    public static final int HANDLE_REFRESH_EXT_STORAGE = 18;
    public static final int HANDLE_INIT_SWAP_PARTITION_FOUND_ALERT= 18;
    public static final int HANDLE_REFRESH_EXT_STORAGE_PERCENTAGES = 19;
    public static final int HANDLE_ERROR_SWAP = 19;
    public static final int HANDLE_ACTIVATE_SWAP_FILE = 20;
    public static final int HANDLE_HIDDEN_EXT_STORAGE=20;
    public static final int HANDLE_SHOW_EXT_STORAGE = 21;
    public static final int HANDLE_REFRESH_PROGRESS_SWAP = 21;
    public static final int HANDLE_REFRESH_NETWORK = 22;
    public static final int HANDLE_REFRESH_PROGRESS_MAX = 22;
    public static final int HANDLE_REFRESH_EXTERNAL = 23;
    public static final int HANDLE_REFRESH_EXTERNAL_PERCENTAGES = 24;

    /**
     * Keys come in string and int pairs per section (general, memory, storage, network), so a
     * refresh message carries its text and its number under separate keys.
     */
    static final public String MSG_HANDLER_REFRESH_STR= "refresh_str";
    static final public String MSG_HANDLER_REFRESH_INT= "refresh_int";
    static final public String MSG_HANDLER_REFRESH_MEMORY_STR= "refresh_mem_str";
    static final public String MSG_HANDLER_REFRESH_MEMORY_INT= "refresh_mem_int";

	static final public String MSG_HANDLER_REFRESH_STORAGE_STR= "refresh_storage_str";
	static final public String MSG_HANDLER_REFRESH_STORAGE_INT= "refresh_storage_int";
    static final public String MSG_HANDLER_REFRESH_NETWORK_STR= "refresh_network_str";
    static final public String MSG_HANDLER_REFRESH_NETWORK_INT= "refresh_network_int";
    /**
     * HANDLE_REFRESH_TOP is 1, the same value as HANDLE_CIERRA and HANDLE_NATIVE_REFRESH.
     */
    static final public int HANDLE_REFRESH_TOP = 1;
	/**
	 * Swap action codes run from 1 to 4 and are separate from the handler message codes.
	 */
	static final public int ENABLE_SWAP= 1;
	static final public int DISABLE_SWAP= 2;
	static final public int ENABLE_SWAP_FILE_INT_STORAGE= 3;
	static final public int ENABLE_SWAP_FILE_EXT_STORAGE= 4;

	/**
	 * Non-final, so any class can change the path used to run top.
	 */
	static public String EXEC_TOP= "/system/bin/top";

	/**
	 * Non-final shared text that any class can overwrite and read.
	 */
	static public String MSG_ERROR_SWAP= "";
}
