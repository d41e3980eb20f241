/*
 * Serializable base entity that gives subclasses an integer identifier.
 */
package com.zalvarel.lutil.entity;

import java.io.Serializable;

public class LEntity implements Serializable {
	/**
	 * 实体标识
	 */
	public int id;
}
