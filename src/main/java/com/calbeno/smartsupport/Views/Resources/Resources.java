/*
 * A single shared holder of one resource list, created on the first getInstance call; the list
 * stays null until setResourceList stores one, and lookups scan it by id.
 */
package com.calbeno.smartsupport.Views.Resources;

import java.util.ArrayList;

public class Resources
{
  private static Resources instance;
  private ArrayList<Resource> resourceList;

  private Resources()
  {

  }

  public static Resources getInstance()
  {
    if (instance == null)
    {
      instance = new Resources();
    }
    return instance;
  }

  public ArrayList<Resource> getResourceList()
  {
    return resourceList;
  }

  public void setResourceList(ArrayList<Resource> resourceList)
  {
    this.resourceList = resourceList;
  }

  /**
   * A linear scan that returns the first resource with the id, or null when nothing matches or no
   * list is set; with duplicate ids, the earlier one wins.
   */
  public Resource getResourceByID( int id )
  {
    if (resourceList == null)
    {
      return null;
    }
    for( Resource resource : resourceList)
    {
      if (resource.getId() == id)
      {
        return resource;
      }
    }
    return null;
  }
}
