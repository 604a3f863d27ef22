/*
 * Plain holder for one region and the id of its city.
 */
package app.model;

public class RegionModel
{
    public int regionId;
    public String regionName;
    public int cityId;
}
