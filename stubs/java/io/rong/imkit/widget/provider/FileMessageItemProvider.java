/*
 * Stand-in for RongCloud IM kit's FileMessageItemProvider: the template that shows a FileMessage in
 * a conversation.
 */
package io.rong.imkit.widget.provider;

public class FileMessageItemProvider {
}
