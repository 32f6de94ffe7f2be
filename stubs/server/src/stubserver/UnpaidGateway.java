package stubserver;

/** The server's own gateway: nothing is ever paid, so every transaction ends failed. */
public class UnpaidGateway implements PaymentGateway {
    @Override
    public boolean pay(int transactionId, String basketId, int amount, String buyerEmail) {
        return false;
    }
}
