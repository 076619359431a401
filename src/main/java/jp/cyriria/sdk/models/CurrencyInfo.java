package jp.cyriria.sdk.models;

import jp.cyriria.sdk.models.currencyinfo.Currency;
import jp.cyriria.sdk.models.currencyinfo.Payment;

/**
 * Result of a deposit or withdrawal. The parts are parsed by TransactionService, which also sets
 * the whole reply as the data.
 */
public class CurrencyInfo extends Model {

    private final String operation;
    private final Currency currency;
    private final Payment payment;
    private final Balance balance;

    public CurrencyInfo(String operation, Currency currency, Payment payment, Balance balance) {
        this.operation = operation;
        this.currency = currency;
        this.payment = payment;
        this.balance = balance;
    }

    public String getOperation() {
        return operation;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Payment getPayment() {
        return payment;
    }

    public Balance getBalance() {
        return balance;
    }
}
