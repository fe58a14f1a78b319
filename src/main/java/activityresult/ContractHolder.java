/*
 * Holds one mutable media-type field, set to the default media type instance.
 */
package activityresult;

public final class ContractHolder {
  public contract.PickVisualMediaContract.MediaType defaultContract = contract.PickVisualMediaContract.DefaultMediaType.INSTANCE;
}
