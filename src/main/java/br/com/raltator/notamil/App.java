/*
 * Keeps one eagerly created App in a static field, returned by instance().
 */
package br.com.raltator.notamil;

import android.app.Application;

public class App extends Application {
	private static App mInstance = new App();

	public static App instance(){
		return mInstance;
	}
	
	private App(){}

}
