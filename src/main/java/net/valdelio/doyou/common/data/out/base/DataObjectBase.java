package net.valdelio.doyou.common.data.out.base;

import java.io.Serializable;

/**
 * Base class of data-objects to be sent out.
 * 
 */
public class DataObjectBase implements Serializable {
	/**
	 * Fixed so serialized data stays readable after compatible class changes.
	 */
	private static final long serialVersionUID = -2655440889239197129L;
}
