/*
 * Stand-in for RongCloud IM's MessageContent: base of the message contents in io.rong.message.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
