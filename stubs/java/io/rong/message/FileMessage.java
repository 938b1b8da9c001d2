/*
 * Stand-in for RongCloud IM's FileMessage: the file message type the app registers with the kit.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {
}
