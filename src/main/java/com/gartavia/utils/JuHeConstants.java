/*
 * Covers a new role, a level-up and a role entering a server; each value is the exact string
 * passed as dataType.
 */
package com.gartavia.utils;

/**
 * Data types of doChannelSubmitGameData.
 */
public class JuHeConstants {
    public static final String JUHE_DATA_CREATE_ROLE = "createRole";
    public static final String JUHE_DATA_ROLE_LEVELUP = "levelUp";
    public static final String JUHE_DATA_ROLE_LOGIN = "enterServer";
}
