// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// the body of a message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
