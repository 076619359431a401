package jp.cyriria.sdk.activities;

/**
 * An activity that reports its pause and resume to AbstractApplication.
 */
public interface IAbstractActivity {

    /**
     * True when the last activity this one started belongs to this package.
     */
    boolean isAbstractActivityOpened();
}
