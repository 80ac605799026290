package com.selberio.statscope.core.model;

/** Why a tagged line did not survive the pipeline. */
public enum DropReason { BLANK, REPLACED, DROPPED }
