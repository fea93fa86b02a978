/*
 * The kinds of request a task can be sent as; REMOTE_SERVICE is the only one.
 */
package com.bramelio.plugin.constant.funcode;

public enum RequestType {
	REMOTE_SERVICE
}
