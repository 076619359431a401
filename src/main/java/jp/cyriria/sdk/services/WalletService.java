/*
 * Declares injected balance, transaction and platform beans for the current user's wallet and
 * defines no methods of its own here. The beans are package-private fields.
 */
package jp.cyriria.sdk.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.web.services.BalanceService;
import jp.cyriria.sdk.web.services.TransactionService;

/**
 * Holds the balance and transaction services for the current user's wallet.
 */
@EBean(scope = Scope.Singleton)
public class WalletService {

    @Bean
    BalanceService balanceService;

    @Bean(Platform.class)
    IPlatform platform;

    @Bean
    TransactionService transactionService;
}
