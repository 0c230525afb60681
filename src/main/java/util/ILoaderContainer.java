/*
 * Screen able to show and remove a loading indicator.
 */
package util;

public interface ILoaderContainer {

    public void showLoader();

    public void removeLoader();
}
