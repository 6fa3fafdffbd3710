/*
 * Type for a successful getSdkConfigurations answer in WebServicesTest; it declares no fields.
 */
package ir.tapsell.plus.model;

public class SdkConfigurationModel {
}
