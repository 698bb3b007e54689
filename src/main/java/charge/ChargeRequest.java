package charge;

import content.ChargeInfoRequest;

/**
 * The charge info request of one book, as the audio book player makes it.
 */
public class ChargeRequest extends ChargeInfoRequest {
}
