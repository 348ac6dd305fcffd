package nlk.resio;

import core.util.ProgressReporter;

import java.io.Serializable;
import java.net.URL;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

// Entry point for "raw" resource I/O calls.  Each call is forwarded to
// ResourceServiceComm, and any failure is converted into a ResioXcp.  Some
// calls also cache the server id and project id in the returned
// ResourceInfo objects.  The most recently created instance is available
// through getInstance().
public class RawClient
{
	/**
	 * Holds the instance created last. It stays null until the constructor has run once.
	 */
	private static RawClient _thisInstance;

	/**
	 * Returns null before any RawClient has been constructed.
	 */
	public static RawClient getInstance() { return _thisInstance; }

	public RawClient(CMapSettings cmsRead) throws ResioXcp
	{
		// Every construction replaces the instance that getInstance() returns.
		_thisInstance = this;
	}

	// Unsets the default UserHomeFolder for the specified user.
	public Vector unsetUserHomeFolder(ObjectId assignedServerId, String userName, String userPassword,
		String email, ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			// Throwable is caught, not just Exception, so runtime exceptions and errors alike
			// reach the caller as a ResioXcp. Every public call in this class follows the same
			// rule.
			return ResourceServiceComm.unsetUserHomeFolder(assignedServerId, userName, userPassword, email, acpHelper);
		}
		catch (Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
	}

	// Sets the default UserHomeFolder for the specified user.
	public Vector setUserHomeFolder(ObjectId assignedServerId, ObjectId newHomeFolderId, String userName,
		boolean isRecursive, String userPassword, String email, ACLXcpHelper acpHelper,
		ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.setUserHomeFolder(assignedServerId, newHomeFolderId, userName,
				isRecursive, userPassword, email, acpHelper);
		}
		catch (Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
	}

	// Interface for User HomeFolder creation. 
	public Vector createDefaultUserHomeFolder(ObjectId assignedServerId, String userName,
		boolean isRecursive, String userPassword, String email, ACLXcpHelper acpHelper,
		ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.createDefaultUserHomeFolder(assignedServerId, userName,
				isRecursive, userPassword, email, acpHelper);
		}
		catch (Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
	}

	// Interface for obtaining User HomeFolder Path.
	public Vector getUserHomeFolderPath(ObjectId assignedServerId, String userIdString, String userPassword,
		String userName, ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.getUserHomeFolderPath(assignedServerId,
				userIdString, userPassword, userName, acpHelper);
		}
		catch (Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
	}

	/**
	 * Returns the id of the server's default home folders directory.
	 */
	public ObjectId getServerDefaultHomeFoldersDirectoryId(ObjectId assignedServerId,
		String clientIdString, String clientPassword, ACLXcpHelper acpHelper,
		ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.getServerDefaultHomeFoldersDirectoryId(assignedServerId,
				clientIdString, clientPassword, acpHelper);
		}
		catch (Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
	}

	// Interface for directory user creation. 
	public Principal createDirectoryUser(ObjectId assignedServerId, String preferredUsername,
		String theUserPassword, String firstName, String lastName, String emailAddress,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.createDirectoryUser(assignedServerId, preferredUsername,
				theUserPassword, firstName, lastName, emailAddress, acpHelper);
		}
		catch (Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
	}

	// Interface for directory user modification. 
	public Principal modifyDirectoryUser(ObjectId assignedServerId, String theUserName,
		String theUserPassword, String firstName, String lastName, String emailAddress,
		String userDescription, ACLXcpHelper acpHelper,
		ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.modifyDirectoryUser(assignedServerId, theUserName,
				theUserPassword, firstName, lastName, emailAddress, userDescription, acpHelper);
		}
		catch (Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
	}

	/**
	 * Changes a directory user's password from oldUserPassword to newUserPassword.
	 */
	public void changeDirectoryUserPassword(ObjectId assignedServerId, String emailIdOfTheUser,
		String oldUserPassword, String newUserPassword, ACLXcpHelper acpHelper,
		ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			ResourceServiceComm.changeDirectoryUserPassword(assignedServerId,
				emailIdOfTheUser, oldUserPassword, newUserPassword, acpHelper);
		}
		catch (Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
	}

	/**
	 * Confirms a directory user's email address with the given confirmation string.
	 */
	public void confirmDirectoryUserEmail(ObjectId assignedServerId, String anonymousString,
		String confirmationString, ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			ResourceServiceComm.confirmDirectoryUserEmail(assignedServerId, anonymousString,
				confirmationString, acpHelper);
		}
		catch (Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
	}

	// Creates a CloudFolder on the server whose ID is assignedServerId.  Throws
	// a ResioXcp on failure, or returns the folder's ResourceInfo on success.
	public ResourceInfo createCloudFolder(ObjectId assignedServerId, String homeFolderIdString,
		String homeFolderPath, String folderNamePrefix, ACLXcpHelper acpHelper,
		ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.createCloudFolder(assignedServerId, homeFolderIdString,
				homeFolderPath, folderNamePrefix, acpHelper);
		}
		catch(Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
	}

	// Builds a ResourceInfo object for the root folder, or returns null if we
	// couldn't get the root folder.
 	public ResourceInfo getRootResourceInfo(ObjectId assignedServerId, String homeFolderId,
		String homeFolderPath, ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
    {
		try
		{
			ResourceInfo ri = ResourceServiceComm.getRootResourceInfo(assignedServerId,
				homeFolderId, homeFolderPath, acpHelper);
			// The root folder id is fetched even when ri is null. A failure in this second call
			// makes the whole method fail, although ri was already obtained.
			ObjectId rootFolderId = ResourceServiceComm.getRootFolderId(assignedServerId,
				homeFolderId, homeFolderPath, acpHelper);
			if (ri != null)
			{
				ri.cacheServerId(assignedServerId);
				// The root folder id is cached directly as the project id. Unlike the other calls,
				// it does not go through sanityCheckProjectId.
				ri.cacheProjectId(rootFolderId);
			}
			return ri;
		}
		catch(Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
    }

	// Obtain the ObjectId of the root folder from the server.
	public ObjectId getRootFolderId(ObjectId assignedServerId, String homeFolderId,
		String homeFolderPath, ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.getRootFolderId(assignedServerId, homeFolderId,
				homeFolderPath, acpHelper);
		}
		catch (Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
	}

	// Method that allows the return of the passwords via an email. 
	public Hashtable requestPasswordsViaEmail (ObjectId assignedServerId, ObjectId resourceId,
		String identString, String password, String email, ACLXcpHelper acpHelper,
		ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.requestPasswordsViaEmail(assignedServerId, resourceId,
				identString, password, email, acpHelper);
		}
		catch (Throwable possibleXcp)
		{
			throw ResioXcp.convertToResio(possibleXcp);
		}
	}

	// Retrieve the table of contents of the root folder from the CMapServer
	// whose ID is assignedServerId
    public Vector getRootFolderTOC(ObjectId assignedServerId, Vector criteriaNames,
		Vector criteriaValues, String homeFolderId, String homeFolderPath,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
    {
        ObjectId rootFolderId = null;
		try
		{
			rootFolderId = ResourceServiceComm.getRootFolderId(assignedServerId,
				homeFolderId, homeFolderPath, acpHelper);
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
        // rootFolderId becomes both the folder to list and the project id cached in each entry
        // that lacks one. Failures of the listing are converted inside getFolderTOC.
        return getFolderTOC(assignedServerId, rootFolderId, criteriaNames, criteriaValues,
			homeFolderId, homeFolderPath, acpHelper, progressReporter);
    }

	// Top-level method that retrieves a complete TOC of a particular folder.
    public Vector getFolderTOC(ObjectId assignedServerId, ObjectId folderId,
        Vector criteriaNames, Vector criteriaValues, String homeFolderId, String homeFolderPath,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
    {
        // lhm prefixes the warnings printed by sanityCheckProjectId.
        String lhm = "RawClient::getFolderTOC: ";
        ResourceInfo ri = null;

        try
        {
            Vector result = ResourceServiceComm.getFolderTOC(assignedServerId, folderId, criteriaNames,
				criteriaValues, homeFolderId, homeFolderPath, acpHelper);
			
            // A null result from the server is returned as null, not as an empty Vector.
            if (result != null)
            {
                for (int i = 0; i < result.size(); i++)
                {
                    ri = (ResourceInfo) (result.elementAt(i));
					ri.cacheServerId(assignedServerId);
					// Each entry of the folder gets folderId as its project id when the server
					// sent none. A null entry, or one that is not a ResourceInfo, throws here.
					// That turns the whole listing into a ResioXcp rather than skipping the entry.
					sanityCheckProjectId(lhm, ri, folderId, ri.getResourceId());
                }
            }
            return result;

        } catch (Throwable e) {

            throw ResioXcp.convertToResio(e);
        }
    }


	// Gets the metadata (which really means Resio Properties) of all resources
	// in the input list "rids".
    public Vector getMetaData(ObjectId assignedServerId, ObjectId parentId, Vector rids,
		Vector fields, String homeFolderId, String homeFolderPath,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
    {
        ResourceInfo ri = null;
        Hashtable m = null;

        try
        {
            Vector result = ResourceServiceComm.getMetaData(assignedServerId, parentId, rids,
				fields, homeFolderId, homeFolderPath, acpHelper);

            // A null result is returned unchanged.
            if (result != null)
            {
                for (int i = 0; i < result.size(); i++)
                {
					m = (Hashtable) (result.elementAt(i));

					Enumeration mEnum = m.keys();
					while (mEnum.hasMoreElements())
					{
						String key = (String) mEnum.nextElement();
                        Object valueObj = m.get(key) ;
                    }
                }
            }
			
            return result;

        }
		catch (Throwable e)
		{

            throw ResioXcp.convertToResio(e);
        }
    }

	// Create a new folder beneath the specified parent folder on the server
	// whose ID is assignedServerId.
    public ResourceInfo createFolder(ObjectId assignedServerId, ObjectId folderId,
		ResourceInfo parentFolderResourceInfo, ProjectAclInfo projectAclInfo,
		String homeFolderId, String homeFolderPath,	ACLXcpHelper acpHelper,
		ProgressReporter progressReporter, LogicalOperationInfo localLoi) throws ResioXcp
    {
        // lhm prefixes the warnings printed by sanityCheckProjectId.
        String lhm = "RawClient::createFolder: ";
        try
        {
            ResourceInfo ri = ResourceServiceComm.createFolder(assignedServerId, folderId,
				parentFolderResourceInfo, projectAclInfo, homeFolderId, homeFolderPath,
				acpHelper, localLoi);

			// A null ResourceInfo from the server fails here and reaches the caller as a ResioXcp.
			// folderId becomes the project id when the server cached none.
			ri.cacheServerId(assignedServerId);
			sanityCheckProjectId(lhm, ri, folderId, ri.getResourceId());
            return ri ;
        }
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
        }
    }

	// Create the default user home folder beneath the specified folder and
	// return the ResourceInfo objects the server sent back.
    public Vector createDefaultUserHomeFolder(ObjectId assignedServerId, ObjectId folderId,
		ResourceInfo parentFolderResourceInfo, ProjectAclInfo projectAclInfo,
		String homeFolderId, boolean isRecursive, String homeFolderPath, String folderName,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter, LogicalOperationInfo localLoi) throws ResioXcp
    {
        String lhm = "RawClient::createDefaultUserHomeFolder: ";
		System.out.println(lhm);
        try
        {
            Vector resultVector = ResourceServiceComm.createDefaultUserHomeFolder(assignedServerId, folderId,
				parentFolderResourceInfo, projectAclInfo, homeFolderId,  isRecursive,
				homeFolderPath, folderName, acpHelper, localLoi);

			// A null resultVector fails here with a NullPointerException, which is converted into
			// a ResioXcp.
			for (int i = 0; i < resultVector.size(); i++)
			{
				ResourceInfo resourceInfo = (ResourceInfo)(resultVector.elementAt(i));
				// Null elements are logged and skipped, but they stay in the returned Vector, so
				// callers must expect them.
				if (resourceInfo != null)
				{
					resourceInfo.cacheServerId(assignedServerId);
					sanityCheckProjectId(lhm, resourceInfo, folderId, resourceInfo.getResourceId());
				}
				else
				{
					System.out.println(lhm + "The CmapServer returned a null ResourceInfo element (" + i + ")");
				}
			}
            return resultVector;
        }
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
        }
    }

	// For getting the project ACL
	public ServiceResponse getProjectACL(ObjectId assignedServerId, ObjectId projectId, String homeFolderId,
		String homeFolderPath, ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.getProjectACL(assignedServerId, projectId, homeFolderId,
				homeFolderPath, acpHelper);
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
	}

	// For setting the project ACL
    public void setProjectACL(ObjectId assignedServerId, ObjectId projectId, ProjectACL projectAcl,
		String homeFolderId, String homeFolderPath, ACLXcpHelper acpHelper,
		Vector privilegesVector, ProgressReporter progressReporter) throws ResioXcp
    {
        try
        {
            ResourceServiceComm.setProjectACL(assignedServerId, projectId, projectAcl,
				homeFolderId, homeFolderPath, acpHelper, privilegesVector);

        }
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
        }
    }
	
	// For setting the project ACL
    public void setProjectAclInfo(ObjectId assignedServerId, ObjectId projectId, ProjectAclInfo projectAclInfo,
		String homeFolderId, String homeFolderPath, ACLXcpHelper acpHelper,
		ProgressReporter progressReporter) throws ResioXcp
    {
        try
        {
            ResourceServiceComm.setProjectAclInfo(assignedServerId, projectId, projectAclInfo,
				homeFolderId, homeFolderPath, acpHelper);
        }
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
        }
    }

	// For getting the project ACL
	public ProjectAclInfo getProjectAclInfo(ObjectId assignedServerId, ObjectId projectId, String homeFolderId,
		String homeFolderPath, ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.getProjectAclInfo(assignedServerId, projectId, homeFolderId,
				homeFolderPath, acpHelper);
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
	}

	// Begins reading a resource.  The returned ResourceReader and its
	// secondary readers get the server id cached in their ResourceInfo
	// objects, and their URLs are pointed at the assigned server's webserver.
    public ResourceReader getResourceReader(ObjectId assignedServerId, ObjectId projectId, ObjectId resourceId,
        String resourcePath, String homeFolderId, String homeFolderPath,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
    {
        String lhm = "RawClient::getResourceReader: ";

        try
        {
            ResourceReader rr = ResourceServiceComm.getResourceReader(assignedServerId, projectId,
				resourceId,	resourcePath, homeFolderId, homeFolderPath, acpHelper);

            // A null reader from the server fails here with a NullPointerException, which reaches
            // the caller as a ResioXcp.
            ResourceInfo ri = rr.getResourceInfo();
			ri.cacheServerId(assignedServerId);
			sanityCheckProjectId(lhm + "Section 1: ", ri, projectId, resourceId);

			// Get the URL to the resource, and fix it up to point
			// to the webserver (whose id is assignedServerId) instead
			// of the CMapServer
			fixupURL(assignedServerId, rr);

            // The secondary resource readers get the same treatment.
            Hashtable secondaryRrs = rr.getSecondaryResourceReaders();

            if (secondaryRrs != null)
            {
                for (Enumeration secondaryRrsEnum = secondaryRrs.elements(); secondaryRrsEnum.hasMoreElements();)
                {
                    ResourceReader secondaryRr = (ResourceReader) secondaryRrsEnum.nextElement();
                    ri = secondaryRr.getResourceInfo();
					ri.cacheServerId(assignedServerId);
					// A secondary reader is checked against the primary's projectId. The warning
					// names the primary resourceId, not the secondary's own id.
					sanityCheckProjectId(lhm + "Section 2: ", ri, projectId, resourceId);
					fixupURL(assignedServerId, secondaryRr);
                }
            }

            return rr;
        }
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
        }
    }
	
	// Rewrites an http(s) URL of the reader so that it uses the protocol,
	// address and webserver port of the server whose ID is assignedServerId,
	// keeping the original path and query.
	private void fixupURL(ObjectId assignedServerId, ResourceReader rr)
	{
		String lhm = "RawClient::fixupURL: ";
		try
		{
			String originalUrlString = rr.getURLToResource().toString();
			// The test ignores case and matches any scheme that begins with "http", so both http
			// and https URLs are rewritten. URLs with other schemes are left as they are.
			if (originalUrlString.toLowerCase().startsWith("http"))
			{
				ServerInfo si = ServerList.getServerList().getServerInfo(assignedServerId);
				if (si == null)
				{
					// No server info for the assigned server; leave the URL as it is
					return;
				}

				// The protocol comes from the assigned server's secure mode, not from the original
				// URL, so an http URL may become https and the reverse.
				String protocolString = "http://";
				int newPortNumber = si.getWebserverPortNumber();
				if (si.secureModeSupported())
				{
					System.out.println(lhm + "using an SSL port");
					protocolString = "https://";
				}
				else
				{
					System.out.println(lhm + "using a normal port");
				}

				String newIPString = si.getIPAddress();
				// Without an IP address, or with a port of zero or less, the reader keeps its
				// original URL.
				if (newIPString != null  &&  newPortNumber > 0)
				{
					URL originalUrl = null;
					try
					{
						originalUrl = new URL(originalUrlString);
						// Only the path and query of the original URL survive. Its protocol, host,
						// port, user info and fragment are replaced or dropped. An empty path
						// leaves nothing after the host and port.
						String fileString = originalUrl.getPath();
						String queryString = originalUrl.getQuery();
						String rebuiltUrlString = protocolString + newIPString;
						if (newPortNumber != 80)
						{
							rebuiltUrlString += ":" + newPortNumber;
						}
						rebuiltUrlString += fileString;
						if (queryString != null)
						{
							rebuiltUrlString += "?" + queryString;
						}
						rr.setURLString(rebuiltUrlString);
						System.out.println(lhm + "Converted the RR's URL from " + originalUrlString + " to " + rebuiltUrlString);
					}
					catch (Exception ex)
					{
						// A malformed original URL only prints a trace, and the reader keeps its
						// URL.
						ex.printStackTrace();
					}
				}
			}
		}
		catch (Throwable e)
		{
			// No failure leaves this method, not even a null URL from the reader. So a bad URL
			// never makes getResourceReader fail; the reader just keeps its old URL.
			e.printStackTrace();
		}
	}

	// Copy a resource to the destination folder.
    public ResourceInfo copyResource(ObjectId assignedServerId, ObjectId projectId, ObjectId resourceId,
        String homeFolderId, String homeFolderPath, ObjectId destFolderId,
        ResourceInfo resourceInfoToSet, String destPath, String primaryResourceType,
		boolean exclusive, ACLXcpHelper acpHelper, ProgressReporter progressReporter,
		LogicalOperationInfo localLoi) throws ResioXcp
    {
        try
        {
            return ResourceServiceComm.copyResource(assignedServerId, projectId, resourceId,
				homeFolderId, homeFolderPath, destFolderId, resourceInfoToSet, destPath, primaryResourceType,
				exclusive, acpHelper, localLoi);
        }
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio (e);
		}
    }

	// Move a resource to the destination folder.
    public ResourceInfo moveResource(ObjectId assignedServerId, ObjectId projectId, ObjectId resourceId,
        String homeFolderId, String homeFolderPath, ObjectId destFolderId,
        String destPath, String primaryResourceType, boolean exclusive,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter,
		LogicalOperationInfo localLoi) throws ResioXcp
    {
        try
        {
            return ResourceServiceComm.moveResource(assignedServerId, projectId, resourceId,
				homeFolderId, homeFolderPath, destFolderId, destPath, primaryResourceType,
				exclusive, acpHelper, localLoi);
        }
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio (e);
		}
    }
	
	// Delete a resource from its folder.
	public void deleteResourceFromFolder(ObjectId assignedServerId, ObjectId projectId, ObjectId resourceId,
		String homeFolderId, String homeFolderPath, ACLXcpHelper acpHelper,
		ProgressReporter progressReporter, LogicalOperationInfo localLoi) throws ResioXcp
	{
		try
		{
			ResourceServiceComm.deleteResourceFromFolder(assignedServerId,
				projectId, resourceId, homeFolderId, homeFolderPath, acpHelper, localLoi);
		}
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
        }
	}

	// Returns the ResourceInfo object of a resource from the CMAP Server
	// with the id <assignedServerId>, with the server id cached in it.
	public ResourceInfo getResourceInfo(ObjectId assignedServerId, ObjectId projectId,
		ObjectId resourceId, String homeFolderId,
		String homeFolderPath, ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		String lhm = "RawClient::getResourceInfo: ";
		try
		{
			ResourceInfo ri = ResourceServiceComm.getResourceInfo(assignedServerId, projectId,
				resourceId,	homeFolderId, homeFolderPath, acpHelper);

				// A null ResourceInfo from the server fails here and reaches the caller as a
				// ResioXcp, not as a null return.
				ri.cacheServerId(assignedServerId);
				sanityCheckProjectId(lhm, ri, projectId, ri.getResourceId());
				return ri;
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
	}

	// Write out to the server's file system the passed new values for the
	// the specified resource's ResourceInfo object.
    public void setResourceInfo(ObjectId assignedServerId, ObjectId projectId,
		ObjectId resourceId, ResourceInfo ri, String homeFolderId,
		String homeFolderPath, ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
    {
        try
        {
            ResourceServiceComm.setResourceInfo(assignedServerId, projectId, resourceId,
				ri, homeFolderId, homeFolderPath, acpHelper);
        }
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
        }
    }

	// Get the ResourceInfo objects along the path to the given resource.
    public Vector getResourceInfoPathToResource(ObjectId assignedServerId, ObjectId projectId,
		ObjectId resourceId, String homeFolderId,
		String homeFolderPath, ACLXcpHelper acpHelper) throws ResioXcp
    {
        try
        {
            return ResourceServiceComm.getResourceInfoPathToResource(assignedServerId,
				projectId, resourceId, homeFolderId, homeFolderPath, acpHelper);
        }
		catch (Throwable e)
		{
			// Unlike most calls here, this one also prints the stack trace before converting the
			// failure.
			e.printStackTrace();
            throw ResioXcp.convertToResio(e);
        }
    }

	// Requests a lock on a resource from the CMapServer
    public LockToken getResourceLock(ObjectId assignedServerId, ObjectId projectId,
		ObjectId resourceId, long maxLockDuration, LockInfo lockInfo,
		String homeFolderId, String homeFolderPath, String noteText, ACLXcpHelper acpHelper,
		ProgressReporter progressReporter) throws ResioXcp
    {
        try
        {
            LockToken lt = ResourceServiceComm.getResourceLock(assignedServerId, projectId,
				resourceId, maxLockDuration, lockInfo, homeFolderId, homeFolderPath,
				noteText, acpHelper);
            return lt;
        }
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
        }
    }

	// Asks the CMapServer to obtain a lock for a newly created,
	// zero-length resource
	public LockToken createResourceAndGetLock(ObjectId assignedServerId, ObjectId projectId,
		ResourceInfo ri, LockInfo lockInfo, String homeFolderId, String homeFolderPath,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			LockToken lt = ResourceServiceComm.createResourceAndGetLock(assignedServerId, projectId,
				ri, lockInfo, homeFolderId, homeFolderPath, acpHelper);
			return lt;
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
	}

	// Releases a resource lock back to the CMapServer.
    public void releaseResourceLock(ObjectId assignedServerId, LockToken lockToken,
		ProgressReporter progressReporter) throws ResioXcp
    {
		try
		{
			// Only the server id and the token are sent, so the token alone identifies the lock to
			// release.
			ResourceServiceComm.releaseResourceLock(assignedServerId, lockToken);
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
    }

	// Writes out <bufLength> number of bytes from <buffer> starting
	// at offset <offset>.
    public void writeResourceBytes(ObjectId assignedServerId, ObjectId tokenId,
		byte[] buffer, int offset, int bufLength) throws ResioXcp
    {
		try
		{
			// buffer, offset and bufLength are passed on unchanged.
			ResourceServiceComm.writeResourceBytes(assignedServerId, tokenId, buffer, offset, bufLength);
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
    }

	// Retrieves <numBytes> bytes of data from the CMapServer whose ID is
	// assignedServerId.  It uses tokenId to identify the resource.
    public byte[] readResourceBytes (ObjectId assignedServerId, ObjectId tokenId,
		int numBytes) throws ResioXcp
    {
		try
		{
			// numBytes is passed on unchanged, so the server decides what happens past the end of
			// the resource.
			return ResourceServiceComm.readResourceBytes(assignedServerId, tokenId, numBytes);
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
    }

	// Retrieves a resource's byte[] contents from the the CMapServer
	// whose ID is assignedServerId.  It uses tokenId to identify the resource.
    public byte[] readResourceBytes (ObjectId assignedServerId, ObjectId tokenId) throws ResioXcp
    {
		try
		{
			return ResourceServiceComm.readResourceBytes(assignedServerId, tokenId);
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
    }

	// Releases the resource token
	public void releaseResourceToken(ObjectId assignedServerId, ObjectId tokenId) throws ResioXcp
	{
		try
		{
			ResourceServiceComm.releaseResourceToken (assignedServerId, tokenId);
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
	}

	// Gets the length, in bytes, of the resource.  It uses tokenId to identify
	// the resource.
    public long getResourceLength (ObjectId assignedServerId, ObjectId tokenId) throws ResioXcp
    {
		try
		{
			return ResourceServiceComm.getResourceLength(assignedServerId, tokenId);
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
    }

	// Transfers a lock token to the server whose ID is targetServerId.
    public void transferResourceLock(ObjectId assignedServerId,
		LockToken lockToken, ObjectId targetServerId) throws ResioXcp
    {
		try
		{
			// The lock is handed from the server whose ID is assignedServerId to the one whose ID
			// is targetServerId.
			ResourceServiceComm.transferResourceLock(assignedServerId, lockToken, targetServerId);
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
    }

	// Polls the server whose ID is assignedServerId for messages.
    public Vector pollForMessages(ObjectId assignedServerId, ProgressReporter progressReporter) throws ResioXcp
    {
		try
		{
			return ResourceServiceComm.pollForMessages(assignedServerId);
		}
		catch (Throwable e)
		{
			throw ResioXcp.convertToResio(e);
		}
    }

	// Starts writing a new resource.  On success, returns the WriteToken
	// used by writePart and doneWritingResource.  On failure
	// throws a ResioXcp.
    public WriteToken beginWritingResource(ObjectId assignedServerId, ObjectId projectId,
		ResourceInfo ri, boolean exclusive, boolean makeDirs, String userId,
		String homeFolderPath,	ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
    {
        try
        {
			// The outcome is logged to standard output on both success and failure.
			WriteToken tkn = ResourceServiceComm.beginWritingResource(assignedServerId, projectId,
				ri, exclusive, makeDirs, userId, homeFolderPath, acpHelper);
			System.out.println("RawClient: DID NOT catch anything!");
			return tkn;
        }
		catch (Throwable e)
		{
			System.out.println("RawClient: Caught the following throwable; wrapping it in a ResioXcp");
			e.printStackTrace();
            throw ResioXcp.convertToResio(e);
		}
    }

	// Starts replacing the resource identified by resourceId.  On success,
	// returns the WriteToken used by writePart and doneReplacingResource.
	// On failure throws a ResioXcp.
    public WriteToken beginReplacingResource(ObjectId assignedServerId, ObjectId projectId,
		ResourceInfo ri, boolean exclusive, boolean makeDirs,
		ObjectId resourceId, String userId, String homeFolderPath,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
    {
        try
        {
			return ResourceServiceComm.beginReplacingResource(assignedServerId, projectId,
				ri, exclusive, makeDirs, resourceId, userId, homeFolderPath, acpHelper);
        }
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
        }
    }
		
	// Writes one part of the resource being written
    public void writePart(ObjectId assignedServerId, WriteToken writeToken,
        String partName, String partType, Serializable part) throws ResioXcp
    {
        try
        {
            ResourceServiceComm.writePart(assignedServerId, writeToken, partName,
				partType, part);
        }
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
        }
    }

	// Finish up a WriteToken
    public ResourceInfo doneWritingResource(ObjectId assignedServerId,
		WriteToken writeToken, Hashtable metaData, LogicalOperationInfo localLoi) throws ResioXcp
    {
		try
		{
			return ResourceServiceComm.doneWritingResource(assignedServerId, writeToken,
				metaData, localLoi);
		}
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
		}
    }

	// Finish up a WriteToken
    public ResourceInfo doneReplacingResource(ObjectId assignedServerId, WriteToken writeToken,
		Hashtable metaData, LogicalOperationInfo localLoi) throws ResioXcp
    {
		try
		{
			return ResourceServiceComm.doneReplacingResource(assignedServerId, writeToken,
				metaData, localLoi);
		}
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
		}
    }

	// Get a copy of all the parts of a resource.
	public Hashtable getResourceParts (ObjectId assignedServerId, ObjectId resourceId) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.getResourceParts(assignedServerId, resourceId);
		}
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
		}
	}

	// Obtain the default ACL for a node.
    public ProjectAclInfo getDefaultProjectAclInfo(ObjectId projectId, ObjectId parentProjectId,
		String userId, String password, ACLXcpHelper acpHelper,
		ProgressReporter progressReporter) throws ResioXcp
    {
		try
		{
			// Unlike most calls, this one takes no server id and passes only projectId and
			// parentProjectId to identify the node.
			return ResourceServiceComm.getDefaultProjectAclInfo(projectId, parentProjectId,
				userId, password, acpHelper);
		}
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
		}
    }

	// Obtain the current user's effective permissions on the given object
	public EffectivePermissions getEffectivePermissions(ObjectId projectId,
		ObjectId parentProjectId, ProjectAclInfo aclInfo, String userID, String password,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			// Like getDefaultProjectAclInfo, this call takes no server id.
			return ResourceServiceComm.getEffectivePermissions(projectId, parentProjectId,
				aclInfo, userID, password, acpHelper);
		}
		catch(Throwable e)
		{
            throw ResioXcp.convertToResio(e);
		}
	}
	

	// Obtain the current user's effective permissions on a new folder
	// created beneath the given parent.
	public EffectivePermissions getEffectivePermissionsForNewFolder (ObjectId projectId,
		ObjectId parentProjectId, ProjectAclInfo aclInfo, String userID, String password,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.getEffectivePermissionsForNewFolder(projectId,
				parentProjectId, aclInfo, userID, password, acpHelper);
		}
		catch(Throwable e)
		{
            throw ResioXcp.convertToResio(e);
		}
	}

	// Get a Principal (either User or Role or both) based on the given criteria.
	public Principal getPrincipal(ObjectId assignedServerId, String userName, String userPassword,
		String principalName, ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.getPrincipal(assignedServerId, userName, userPassword,
				principalName, acpHelper);
		}
		catch(Throwable e)
		{
            throw ResioXcp.convertToResio(e);
		}
	}

	// Authenticate a user's user ID and password.
	public Principal authenticateUser(ObjectId assignedServerId, String userName, String userPassword,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		// authenticateViaCookie defaults to true.
		return authenticateUser(assignedServerId, userName, userPassword, acpHelper, progressReporter, true);
	}

	// Authenticate a user's user ID and password.
	public Principal authenticateUser(ObjectId assignedServerId, String userName, String userPassword,
		ACLXcpHelper acpHelper, ProgressReporter progressReporter, boolean authenticateViaCookie) throws ResioXcp
	{
		// denyEmailLookups defaults to false.
		return authenticateUser(assignedServerId, userName, userPassword, acpHelper, progressReporter, authenticateViaCookie, false);
	}

	// Authenticate a user's user ID and password.
	public Principal authenticateUser(ObjectId assignedServerId, String userName,
		String userPassword, ACLXcpHelper acpHelper, ProgressReporter progressReporter,
		boolean authenticateViaCookie, boolean denyEmailLookups) throws ResioXcp
	{
		try
		{
			// The two shorter overloads end up here with their defaults filled in.
			return ResourceServiceComm.authenticateUser(assignedServerId, userName,
				userPassword, acpHelper, authenticateViaCookie, denyEmailLookups);
		}
		catch(Throwable e)
		{
            throw ResioXcp.convertToResio(e);
		}
	}

	// Obtain an Enumeration of all Principals matching the criteria specified in the SearchFilter.
	public Enumeration getPrincipals(ObjectId assignedServerId, SearchFilter searchCriteria,
		String userName, String userPassword, ACLXcpHelper acpHelper,
		ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.getPrincipals(assignedServerId, searchCriteria,
				userName, userPassword, acpHelper);
		}
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
		}
	}

	// Asks the CMapServer for the information needed to build a SearchFilter.
	public SearchFilterInfo getSearchFilterInfo(ObjectId assignedServerId, String userName,
		String userPassword, ACLXcpHelper acpHelper, ProgressReporter progressReporter) throws ResioXcp
	{
		try
		{
			return ResourceServiceComm.getSearchFilterInfo(assignedServerId,
				userName, userPassword, acpHelper);
		}
		catch (Throwable e)
		{
            throw ResioXcp.convertToResio(e);
		}
	}
	
	// If the ResourceInfo has no cached project id, caches folderId (when
	// known).  Warns when the cached project id differs from folderId.
	private void sanityCheckProjectId(String prefix, ResourceInfo ri, ObjectId folderId, ObjectId resourceId)
	{
		// Only a missing project id is filled in. An id already cached is never overwritten, even
		// when it differs from folderId. ri must not be null.
		if (ri.getCachedProjectId() == null)
		{
			System.out.println(prefix + "WARNING: ri.getCachedProjectId() == null for resourceId " + resourceId);
			if (folderId == null)
			{
				System.out.println(prefix + "And we cannot set the cachedProjectId to <folderId> because folderId is null.");
			}
			else
			{
				System.out.println(prefix + "So we will set the ResourceInfo's cachedProjectId to folderId " + folderId);
				ri.cacheProjectId(folderId);
			}
		}

		// A mismatch is only logged. With a null folderId there is nothing to compare. When
		// folderId was just cached above, this test always passes.
		if ((folderId != null) &&  !(folderId.equals(ri.getCachedProjectId())))
		{
			System.out.println(prefix + "WARNING: folderId == " + folderId + " but ri.getCachedProjectId() == " + ri.getCachedProjectId());
		}		
	}

}
