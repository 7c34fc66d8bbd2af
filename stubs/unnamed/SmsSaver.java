/*
 * Stand-in for the phone's SMS billing module (the carrier's pay-by-SMS unlock), which can't be
 * had. Nothing is ever paid here: the state answers unpaid unless a caller sets paid itself.
 * RmsStore keeps the state in the "SMS" record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SmsSaver {

	/** Whether the game has been paid for by SMS. */
	public static boolean paid = false;

	public static final void save(DataOutputStream out) throws IOException {
		out.writeBoolean(paid);
	}

	public static final void load(DataInputStream in) throws IOException {
		paid = in.readBoolean();
	}
}
