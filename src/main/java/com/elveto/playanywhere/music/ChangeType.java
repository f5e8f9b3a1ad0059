/*
 * Lists the three kinds of change a pending playlist edit can carry.
 */
package com.elveto.playanywhere.music;

public enum ChangeType { CREATE, UPDATE, DELETE }
