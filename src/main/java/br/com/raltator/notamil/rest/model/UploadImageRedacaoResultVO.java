/*
 * Result of an essay image upload; the upload handler copies url onto the activity.
 */
package br.com.raltator.notamil.rest.model;

public class UploadImageRedacaoResultVO {
    public String url; // image url
}
