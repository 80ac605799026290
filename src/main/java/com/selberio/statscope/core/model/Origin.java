package com.selberio.statscope.core.model;

/** Where a line came from. */
public enum Origin { DATA, KEY, BLOCK, STYLE, UNKNOWN }
