package stubserver;

/**
 * The billing service behind the payment page. The server asks it once, when the page of a
 * transaction in progress is first requested: true = paid, false = not paid.
 */
public interface PaymentGateway {
    boolean pay(int transactionId, String basketId, int amount, String buyerEmail);
}
