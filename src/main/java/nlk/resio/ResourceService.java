/*
 * Server-side service that carries out folder, resource, lock, ACL and user-account requests. Each
 * request arrives as a ServiceRequest whose parameter Hashtable names a function, and
 * handleHashtable dispatches to one handler. A typical handler merges the caller's account and
 * password into the cached credential list, checks a permission on the parent folder through
 * NewCmapACLManager, and hands the work to the shared PrivServer, ProjectManager or WriteManager.
 * It then sends change notifications, recomputes folder sizes and marks folder TOCs for recaching.
 * initService must run first, because every handler and static helper reaches the server through
 * the static _privServer field.
 */
package nlk.resio;

import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;
import edu.uwf.server.exception.ServiceXcp;
import edu.uwf.utils.SharedInfo;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import nlk.acl.NewCmapACLManager;
import nlk.acl.directory.AccessDeniedXcp;
import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.base.AccountManagerInfo;
import nlk.base.Authentication;
import nlk.base.ClientInfo;
import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResourceAlreadyLockedXcp;
import nlk.util.ExclusionKeys;
import nlk.util.IOUtils;
import nlk.util.InclusionKeys;

/**
	Service for adding/getting/deleting/modifying folders and resources.
*/
public class ResourceService extends Service
{
	/**
	 * Returns what the caller stored under OPERATION_TYPE_KEY, or OPERATION_TYPE_UNKNOWN when the
	 * key is absent, so callers always get a non-null string.
	 */
	public String getOperationType( Hashtable key_obj_table )
	{
		String opType = (String)key_obj_table.get( OPERATION_TYPE_KEY );
		if ( opType == null )   opType = OPERATION_TYPE_UNKNOWN;
		return opType;
	}

	/**
	 * Reads the version that handleHashtable stores under "developer.client.version" before any
	 * handler runs. A table that never went through handleHashtable yields 0, which the
	 * comparisons against LDAP_VERSION_1 treat as an older client.
	 */
	public int getClientVersion( Hashtable key_obj_table )
	{
		Integer clientVersion = (Integer)key_obj_table.get( "developer.client.version" );
		int clientVersionInt = 0;
		if ( clientVersion != null )  clientVersionInt = clientVersion.intValue();
		return clientVersionInt;
	}

	/**
		Attempts to add a new accountId/password combination to a list of
		viable (accountId, password) combinations.  You must pass in a
		previously existing credentialsList (which can be null or empty).  
		Please note that the credentialsList WILL BE CHANGED: any copies of
		the new {accountId,password} are removed from it.  Unless accountId
		or password is null, a NEW Vector is returned, containing the new
		{accountId,password} as its first entry.
	*/
	public static Vector addToAccountsPasswordsList( String accountId,
	                               String password, Vector credentialsList )
	{
		// A null account or password returns the very same list reference, which may itself be
		// null, and the caller passes that straight to the ACL manager.
		if (     ( accountId == null )
			  || ( password == null )
			)
		{
			return credentialsList;
		}

		// Each credential is a two-element Vector, account first and password second. The
		// credential loops further down read it back with elementAt(0) and elementAt(1).
		Vector cred = new Vector();
		cred.addElement( accountId );
		cred.addElement( password );

		if ( credentialsList == null )  
		{
			credentialsList = new Vector();
		}
		else
		{
			// Vector.equals compares element by element, so this finds pairs that are equal in
			// content, not only the same object. It removes every duplicate from the caller's own
			// list. Example: [[a,p],[b,q],[b,q]] plus (b,q) leaves the caller's list as [[a,p]]
			// and returns [[b,q],[a,p]].
			while ( credentialsList.contains( cred ) ) 
				credentialsList.remove( cred );
		}

		// Prepending puts the newest credentials first, so getPrincipal, authenticateUser and
		// getPrincipals try them before any cached entries. Adding the same pair again to the
		// returned list gives a list equal in content, which getResourceInfo relies on when it
		// merges the pair twice.
		Vector newCredentialsList = new Vector( credentialsList.size() + 1 );
		newCredentialsList.addElement( cred );
		newCredentialsList.addAll( credentialsList );
		return newCredentialsList;
	}



	/**
	 * Passes the home-folder flag as false, so a request that targets the home folders directory
	 * itself needs administrator permission.
	 */
	public static Principal checkCreateFolderPermission( Vector accountsAndPasswordsList, 
													  ObjectId folderId )
		throws ResioXcp
	{
		return checkCreateFolderPermission( accountsAndPasswordsList, folderId, false );
	}


	/**
	 * The admin check applies only when folderId is exactly the home folders directory and no home
	 * folder is being created. Every other case ends in the "add_folder" check on the same
	 * folderId, and so does a ResioXcp with code 113 raised by either call inside the try.
	 */
	public static Principal checkCreateFolderPermission( Vector accountsAndPasswordsList, 
													  ObjectId folderId, boolean create_home_folder_flag )
		throws ResioXcp
	{
		try
		{
			if (    folderId.equals( _privServer.getHomeFoldersDirectoryFolderId() ) 
				 && ( create_home_folder_flag == false )
			   )
			{
				// Creating folders in the home folders directory, other than
				// home folders themselves, requires administrator permission.
				return NewCmapACLManager.checkPermission( accountsAndPasswordsList, 
			                                "admin",
			                                folderId );
			}
		}
		catch ( ResioXcp xcp ) 
		{
			// a missing home folders directory is not an error here.
			if ( xcp.getCode() != 113 )  throw xcp;
		}

		// The returned Principal is whichever one the ACL manager matched among the supplied
		// credentials.
		return NewCmapACLManager.checkPermission( accountsAndPasswordsList, 
	                                "add_folder",
	                                folderId );
	}

	/**
		Checks that the caller may delete folderToDelete: either with
		modify_delete_folder permission on folderFolderId, or else as
		administrator of folderToDelete.
	*/
	public static Principal checkDeleteFolderPermission( Vector accountsAndPasswordsList,
 	                                                  ObjectId folderFolderId,
	                                                  ObjectId folderToDelete  )
		throws ResioXcp
	{
		// p stays null if the first check throws anything at all, because the catch takes every
		// Throwable. Only then is the administrator check on the folder being deleted consulted,
		// and its failure is what the caller sees.
		Principal p = null;

		try
		{
			p = NewCmapACLManager.checkPermission( accountsAndPasswordsList, 
		                           "modify_delete_folder",
		                           folderFolderId );
		}
		catch( Throwable e )
		{
			// fall back to the administrator check below.
		}

		if ( p == null )
		{
			// may throw ResioXcp.  Don't catch it.
			p = NewCmapACLManager.checkAdministrator( accountsAndPasswordsList, folderToDelete );
		}

		return p;
	}


	/**
	 * Requests that are not ServiceRequest instances yield null. The service parameter's type
	 * chooses between the event path and the Hashtable path. Any other type comes back as an
	 * InvalidParameterException value rather than being thrown.
	 */
	@Override
	public Serializable requestToService( Serializable svcReq, boolean fromRemote )
	{
		String fName = "Resource::requestService: ";

		if ( svcReq instanceof ServiceRequest )
		{
			ServiceRequest serviceRequest = (ServiceRequest)svcReq;
			Object obj = serviceRequest.getServiceParam();
			if ( obj instanceof ServiceRequestEvt )
			{
				System.out.println( fName + "calling handleServiceRequest" );
				return handleServiceRequestEvt( (ServiceRequestEvt)obj, fromRemote );
			}
			else if ( obj instanceof Hashtable )
			{
				return handleHashtable( serviceRequest, (Hashtable)obj, fromRemote );
			}
			else
			{
				System.out.println(    fName + "returning InvalidParameterException (" 
					+ obj.getClass().getName() + ")" );
				return new InvalidParameterException( obj.getClass().getName() );
			}
		}

		return null;
	}

	/**
		Dispatches a request whose service parameter is a Hashtable to the
		handler named by its "function.name" entry.  Errors raised by the
		handler are returned rather than thrown.
	*/
	public Serializable handleHashtable( ServiceRequest svcReq, Hashtable params_table,
									  boolean fromRemote )
	{
		String fName = "RS::handleHashtable: ";

		// Used only to tag this method's log lines with the requester.
		String clientIdStr = SharedInfo.getRequester();

		// These checks sit outside the try below, so a missing request, service parameter or
		// function name is thrown to the caller instead of being returned like handler errors.
		if ( svcReq == null )
		{
			throw new NullPointerException( "serviceRequest" );
		}

		if ( svcReq.getServiceParam() == null )
		{
			NullPointerException npe = new NullPointerException( fName +
				"Expected to find a serviceParam in the ServiceRequest object." );
			npe.printStackTrace();
			throw npe;
		}

		String function = (String)params_table.get( "function.name" );
		if ( function == null )
		{
			throw new NullPointerException( "serviceFunction" );
		}
		log( fName + "function == " + function, clientIdStr );

		// The client sends this entry as a string, and it is replaced in place by a parsed
		// LogicalOperationInfo so that notification calls receiving params_table see the object.
		// moveResource may later overwrite the same key.
		String logicalOperationInfoStr = (String)params_table.get( "logical.operation.info" );
		if ( logicalOperationInfoStr != null )
		{
			params_table.put( "logical.operation.info", 
				new LogicalOperationInfo( logicalOperationInfoStr ) );
		}

		// Stored as an Integer so that getClientVersion can read it back. Every handler below
		// receives this same params_table, so they all see the version without reading the request
		// again.
		int developerClientVersion = svcReq.getDeveloperVersion();
		params_table.put( "developer.client.version", new Integer( developerClientVersion ) );

		// Unlike the other inputs, the client info is read from the ServiceRequest itself. It is
		// copied into params_table as a parsed ClientInfo only when present.
		String clientInfoStr = (String)svcReq.get( "client.info" );
		if ( clientInfoStr != null )
		{
			params_table.put( "client.info", new ClientInfo( clientInfoStr ) );
		}

		// Branches up to GET_METADATA's predecessors compare with equals and are case sensitive;
		// from TRANSFER_RESOURCE_LOCK onward they use equalsIgnoreCase. Handlers with no result
		// answer Boolean true. getResourceLength's long is wrapped in a Long so every answer is
		// Serializable.
		try
		{
			if ( function.equals( GET_ROOT_RESOURCE_INFO ) )
			{
				return getRootResourceInfo( svcReq, params_table );

			}
			else if ( function.equals( "request.passwords.via.email" ) )
			{
				return requestPasswordsViaEmail( svcReq, params_table );
			}
			else if ( function.equals( GET_ROOT_FOLDER_ID ) )
			{
				return getRootFolderId( svcReq, params_table );
			}
			else if ( function.equals( GET_ROOT_FOLDER_TOC ) )
			{
				return getRootFolderTOC( svcReq, params_table );
			}
			else if ( function.equals( GET_FOLDER_TOC ) )
			{
				return getFolderTOC( svcReq, params_table );
			}
			else if ( function.equals( CREATE_FOLDER ) )
			{
				return createFolder( svcReq, params_table );
			}
			else if ( function.equals( DELETE_FOLDER ) )
			{
				// deleteFolder returns without error when its parent lookup reports code 39, so
				// true is answered in that case as well.
				deleteFolder( svcReq, params_table );
				return new Boolean( true );
			}
			else if ( function.equals( GET_PROJECT_ACL ) )
			{
				return getProjectACL( svcReq, params_table );
			}
			else if ( function.equals( SET_PROJECT_ACL ) )
			{
				setProjectACL( svcReq, params_table );
				return new Boolean( true );
			}
			else if ( function.equals( SET_PROJECT_ACL_INFO ) )
			{
				setProjectAclInfo( svcReq, params_table );
				return new Boolean( true );
			}
			else if ( function.equals( GET_PROJECT_ACL_INFO ) )
			{
				return getProjectAclInfo( svcReq, params_table );
			}
			else if ( function.equals( COPY_RESOURCE ) )
			{
				return copyResource( svcReq, params_table );
			}
			else if ( function.equals( MOVE_RESOURCE ) )
			{
				return moveResource( svcReq, params_table );
			}
			else if ( function.equals( DELETE_RESOURCE_FROM_FOLDER ) )
			{
				deleteResourceFromFolder( svcReq, params_table );
				return new Boolean( true );
			}
			else if ( function.equals( GET_RESOURCE_INFO ) )
			{
				return getResourceInfo( svcReq, params_table );
			}
			else if ( function.equals( SET_RESOURCE_INFO ) )
			{
				setResourceInfo( svcReq, params_table );
				return new Boolean( true );
			}
			else if ( function.equals( WRITE_RESOURCE_BYTES ) )
			{
				writeResourceBytes( svcReq, params_table );
				return new Boolean( true );
			}
			else if ( function.equals( READ_RESOURCE_BYTES ) )
			{
				return readResourceBytes( svcReq, params_table );
			}
			else if ( function.equals( RELEASE_RESOURCE_TOKEN ) )
			{
				releaseResourceToken( svcReq, params_table );
				return new Boolean( true );
			}
			else if ( function.equals( GET_RESOURCE_LENGTH ) )
			{
				return new Long( getResourceLength( svcReq, params_table ) );
			}
			else if ( function.equals( GET_RESOURCE_INFO_PATH_TO_RESOURCE ) )
			{
				return getResourceInfoPathToResource( svcReq, params_table );
			}
			else if ( function.equals( GET_RESOURCE_READER ) )
			{
				return (Serializable)getResourceReader( svcReq, params_table );
			}
			else if ( function.equals( BEGIN_WRITING_RESOURCE ) )
			{
				return beginWritingResource( svcReq, params_table );
			}
			else if ( function.equals( BEGIN_REPLACING_RESOURCE ) )
			{
				return beginReplacingResource( svcReq, params_table );
			}
			else if ( function.equals( WRITE_PART ) )
			{
				writePart( svcReq, params_table );
				return new Boolean( true );
			}
			else if ( function.equals( DONE_WRITING_RESOURCE ) )
			{
				return doneWritingResource( svcReq, params_table );
			}
			else if ( function.equals( DONE_REPLACING_RESOURCE ) )
			{
				return doneReplacingResource( svcReq, params_table );
			}
			else if ( function.equals( GET_RESOURCE_PARTS ) )
			{
				return getResourceParts( svcReq, params_table );
			}
			else if ( function.equals( GET_DEFAULT_PROJECT_ACL_INFO ) )
			{
				return getDefaultProjectAclInfo( svcReq, params_table );
			}
			else if ( function.equals( GET_EFFECTIVE_PERMISSIONS ) )
			{
				return getEffectivePermissions( svcReq, params_table );
			}
			else if ( function.equals( GET_EFFECTIVE_PERMISSIONS_FOR_NEW_FOLDER ) )
			{
				return getEffectivePermissionsForNewFolder( svcReq, params_table );
			}
			else if ( function.equals( GET_PRINCIPAL ) )
			{
				return (Serializable)getPrincipal( svcReq, params_table );
			}
			else if ( function.equals( AUTHENTICATE_USER ) )
			{
				return (Serializable)authenticateUser( svcReq, params_table );
			}
			else if ( function.equals( GET_PRINCIPALS ) )
			{
				return getPrincipals( svcReq, params_table );
			}
			else if ( function.equals( GET_SEARCH_FILTER_INFO ) )
			{
				// Reads no credentials; the filter description comes straight from Authentication.
				return getSearchFilterInfo();
			}
			else if ( function.equals( GET_RESOURCE_LOCK ) )
			{
				return getResourceLock( svcReq, params_table );
			}
			else if ( function.equals( CREATE_RESOURCE_AND_GET_LOCK ) )
			{
				return createResourceAndGetLock( svcReq, params_table );
			}
			else if ( function.equals( RELEASE_RESOURCE_LOCK ) )
			{
				releaseResourceLock( svcReq, params_table );
				return new Boolean( true );
			}
			else if ( function.equalsIgnoreCase( TRANSFER_RESOURCE_LOCK ) )
			{
				transferResourceLock( svcReq, params_table );
				return new Boolean( true );
			}
			else if ( function.equalsIgnoreCase( POLL_FOR_MESSAGES ) )
			{
				return pollForMessages( svcReq, params_table );
			}
			else if ( function.equalsIgnoreCase( GET_METADATA ) )
			{
				return getMetaData( svcReq, params_table );
			}
			else if ( function.equalsIgnoreCase( "unset.user.home.folder" ) )
			{
				// The literals match UNSET_USER_HOME_FOLDER and SET_USER_HOME_FOLDER.
				return unsetUserHomeFolder( svcReq, params_table );
			}
			else if ( function.equalsIgnoreCase( "set.user.home.folder" ) )
			{
				return setUserHomeFolder( svcReq, params_table );
			}
			else if ( function.equalsIgnoreCase( CREATE_DEFAULT_USER_HOME_FOLDER ) )
			{
				return createDefaultUserHomeFolder( svcReq, params_table );
			}
			else if ( function.equalsIgnoreCase( GET_USER_HOME_FOLDER_PATH ) )
			{
				return getUserHomeFolderPath( svcReq, params_table );
			}
			else if ( function.equalsIgnoreCase( GET_SERVER_DEFAULT_HOME_FOLDERS_DIRECTORY_ID ) )
			{
				return getServerDefaultHomeFoldersDirectoryId( svcReq, params_table );
			}
			else if ( function.equalsIgnoreCase( CREATE_CLOUD_FOLDER ) )
			{
				return createCloudFolder( svcReq, params_table );
			}
			else if ( function.equalsIgnoreCase( CREATE_USER ) )
			{
				return (Serializable)createUser( svcReq, params_table );
			}
			else if ( function.equalsIgnoreCase( MODIFY_USER ) )
			{
				return (Serializable)modifyUser( svcReq, params_table );
			}
			else if ( function.equalsIgnoreCase( CHANGE_USER_PASSWORD ) )
			{
				changeUserPassword( svcReq, params_table );
				return new Boolean( true );
			}
			else if ( function.equalsIgnoreCase( CONFIRM_USER_EMAIL ) )
			{
				confirmUserEmail( svcReq, params_table );
				return new Boolean( true );
			}
			else
			{
				// An unknown name is logged and answered with a ResioXcp of code 49 that carries
				// the service and function name; it is returned, not thrown.
				log( fName + ": function '" + function + "' not recognized.", clientIdStr );

				return new ResioXcp( 49,
					getServiceName() + ":" + function );
			}
		}
		catch ( Throwable e ) { return e; }
	}







	/**
		No ServiceRequestEvt functions are supported; replies with a
		ServiceRequestRepEvt carrying a ServiceXcp.
	*/
	public Serializable handleServiceRequestEvt( ServiceRequestEvt svcReqEvt,
													boolean fromRemote )
	{
		ServiceRequestRepEvt repEvt;

		String fName = "Resource::requestService: ";

		try
		{
			// The function name is used only for the log line and the error text. Any failure,
			// including a null event, comes back as the caught Throwable.
			String function = svcReqEvt.getServiceFunction();

			log( fName + ": function '" + function + "' not recognized.", null );
			repEvt = new ServiceRequestRepEvt();
			repEvt._exception = new ServiceXcp( 1,
				getServiceName() + ":" + function );
			return repEvt;
		}
		catch ( Throwable e ) { return e; }
	}



	@Override
	public String getServiceName()
	{
		return SERVICE_NAME;
	}




	/**
	 * Takes the account list, user id and password from the request and the credential string from
	 * the parameters, then runs the second overload.
	 */
	public Vector unsetUserHomeFolder( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		String clientIdStr = SharedInfo.getRequester();
		String fName = "Resource::unSetUserHomeFolder(1): ";
		log( fName, clientIdStr );

		return unsetUserHomeFolder( 
			(Vector)svcReq.get( "accounts.list" ),
			(String)svcReq.get( "user.id" ), 
			(String)svcReq.get( "password" ),
			(String)key_obj_table.get( "credential" )
		);
	}


	/**
		Moves the folder whose resourceId is the credential id to a newly
		generated resourceId, so that the credential no longer refers to a
		home folder.

		@return Vector holding the folder's info under its new id, and a
		copy of its info from before the move.
	*/
	public Vector unsetUserHomeFolder(
			Vector accountsAndPasswordsList, String accountId, String password, 
			String credentialIdStr
		)
		throws ResioXcp
	{
		String clientIdStr = SharedInfo.getRequester();
		String fName = "Resource::unSetUserHomeFolder(2): ";
		log( fName, clientIdStr );

		// The credential string doubles as the home folder's resource id. The permission check
		// below is on that folder itself, not on its parent.
		ObjectId homeFolderId = new ObjectId( credentialIdStr );

		NewCmapACLManager.checkPermission( 
			addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ),
			"add_modify_delete_resources", homeFolderId );

		log( fName + "Permissions indicate that we *can* unset homeFolderId " 
			+ homeFolderId, clientIdStr );

		// Fetched after the permission check. A resource that is not a folder is only logged, and
		// the method goes on to move it anyway.
		ResourceInfo homeFolderInfo = _privServer.getResourceInfo( null, homeFolderId );

		if ( ! homeFolderInfo.getResourceMIMETypeRef()
								.getMajorType().equals( "x-nlk-project" ) )
		{
			log( fName + "ERROR: Found a ResourceInfo for homeFolderId " 
				+ homeFolderId.toString()
				+ " ; but it is not a folder.  Currently, we are not returning null.", 
				clientIdStr );
		}
		else
		{
			log( fName + "Found a ResourceInfo for homeFolderId " 
				+ homeFolderId.toString()
				+ " ; and it is a folder.", 
				clientIdStr );
		}

		try
		{
			// The clone is returned to the caller as the second entry and holds the info as read
			// before the id change. If cloning fails, the exception is printed and the live object
			// is used instead.
			homeFolderInfo = (ResourceInfo)homeFolderInfo.clone();
		}
		catch ( Exception excep )
		{
			excep.printStackTrace();
		}

		// Once the folder carries this fresh ObjectId, the credential id no longer names it.
		ObjectId tmpId = new ObjectId();
		log( fName + "Will replace folderId " + homeFolderId + " with new ObjectId " + tmpId, clientIdStr );

		try
		{
			// A failure here is printed and logged but not thrown, so execution continues to the
			// lookup under tmpId below.
			ProjectManager.replaceResourceId( homeFolderId, tmpId );
		}
		catch ( Exception e )
		{
			log( fName + "replaceResourceId (" + homeFolderId + ", " + tmpId + ") failed.", clientIdStr );
			e.printStackTrace();
		}

		log( fName + "replaceResourceId (" + homeFolderId + ", " + tmpId + ") succeeded.", clientIdStr );
		// Looked up again under tmpId, so the first entry reflects the folder after the move, next
		// to the pre-move clone.
		ResourceInfo movedFolderInfo = _privServer.getResourceInfo( null, tmpId );
		Vector retval_vec = new Vector( 2 );
		retval_vec.addElement( movedFolderInfo );
		retval_vec.addElement( homeFolderInfo );
		return retval_vec;
	}








	/**
	 * override.existing is optional here and defaults to false. An existing folder at the
	 * credential id therefore blocks the change unless the client asks to override it.
	 */
	public Vector setUserHomeFolder( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		String clientIdStr = SharedInfo.getRequester();
		String fName = "Resource::setUserHomeFolder(1): ";
		log( fName, clientIdStr );

		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId newHomeFolderId = (ObjectId)key_obj_table.get( "folder.id" );
		String credentialIdStr = (String)key_obj_table.get( "credential" );
		Boolean oride = (Boolean)key_obj_table.get( "override.existing" );

		boolean override_flag = false;
		
		if ( oride != null )
		{
			override_flag = oride.booleanValue();
		}

		return setUserHomeFolder( accountsAndPasswordsList, accountId, password, 
			newHomeFolderId, credentialIdStr, override_flag );
	}











	/**
		Makes newHomeFolderId the user's home folder by giving it the
		credential id as its resourceId.  A folder already holding the
		credential id is moved to a new id first, which requires oride.

		@return Vector holding the home folder's info under the credential id,
		a copy of its info from before, and the info of the folder that
		previously held the credential id (or null).
	*/
	public Vector setUserHomeFolder( Vector accountsAndPasswordsList, String accountId,
				String password, ObjectId newHomeFolderId, String credentialIdStr, boolean oride )
		throws ResioXcp
	{
		String clientIdStr = SharedInfo.getRequester();

		// This is the id the new home folder will carry once the method finishes.
		ObjectId credentialId = new ObjectId( credentialIdStr );

		// Looked up before the permission check, so a missing newHomeFolderId fails here with the
		// server's own error.
		ResourceInfo homeFolderInfo = _privServer.getResourceInfo( null, newHomeFolderId );

		NewCmapACLManager.checkPermission( 
								addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ), 
								"add_modify_delete_resources",
								newHomeFolderId );

		try
		{
			homeFolderInfo = (ResourceInfo)homeFolderInfo.clone();
		}
		catch ( Exception excep )
		{
			excep.printStackTrace();
		}

		ResourceInfo credentialFolderInfo = null;

		try
		{
			// Only code 39 is tolerated. In that case credentialFolderInfo stays null and the
			// method goes straight to moving the new folder onto the credential id.
			credentialFolderInfo = _privServer.getResourceInfo( null, credentialId );
		}
		catch ( ResioXcp excp ) 
		{
			// no folder holding the credential id is fine.
			if ( excp.getCode() != 39 )  throw excp;
		}

		// Displacing an existing holder of the credential id needs write permission on that holder
		// too, plus an explicit override. Without the override, code 26 is thrown before anything
		// moves.
		if ( credentialFolderInfo != null )
		{
			NewCmapACLManager.checkPermission( 
									addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ), 
									"add_modify_delete_resources", credentialId );

			if ( oride == false )
			{
				throw new ResioXcp( 26, credentialId.toString() );
			}
		}

		try
		{
			// Order matters: the credential id is freed first by moving its current holder to a
			// fresh guid, and only then can the new home folder take it. The holder's info is
			// re-read under the guid for the third entry.
			if ( credentialFolderInfo != null )
			{
				ObjectId guid = new ObjectId();
				ProjectManager.replaceResourceId( credentialId, guid );
				credentialFolderInfo = _privServer.getResourceInfo( null, guid );
			}

			ProjectManager.replaceResourceId( newHomeFolderId, credentialId );
		}
		catch ( DuplicateElementXcp excp )
		{
			// Both ProjectManager failures are converted to ResioXcp so the method keeps its
			// declared exception type. When the second move fails, the first may already have been
			// done.
			excp.printStackTrace();
			throw convertToResio( excp );
		}
		catch ( ItemNotFoundXcp excp )
		{
			excp.printStackTrace();
			throw convertToResio( excp );
		}


		// Re-read under the credential id so that the first entry reflects the completed rename.
		ResourceInfo newHomeFolderInfo = _privServer.getResourceInfo( null, credentialId );
		Vector retval_vec = new Vector();
		retval_vec.addElement( newHomeFolderInfo );
		retval_vec.addElement( homeFolderInfo );
		retval_vec.addElement( credentialFolderInfo );
		return retval_vec;
	}



	/**
		Create cloud storage folder for the user specified by userDN.
		@return The cloud storage folder info.
	*/
	public ResourceInfo createCloudFolder(
			ServiceRequest svcReq, Hashtable key_obj_table
		)
		throws ResioXcp
	{
		// Credentials come from the request and userDN from the parameters. A missing userDN fails
		// with IllegalArgumentException before any lookup or check.
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );

		String userDN = (String)key_obj_table.get( "user.DN" );
		if ( userDN == null )  throw new IllegalArgumentException( "userDN is null" );

		accountsAndPasswordsList = addToAccountsPasswordsList( accountId,
			password, accountsAndPasswordsList );

		// The permission check runs only when a home folders directory is configured. It passes
		// the home-folder flag as true, which makes it an "add_folder" check rather than an admin
		// check. With no directory configured, this method calls the helper without a check.
		ObjectId homeFoldersDirectoryFolderId =
			_privServer.getHomeFoldersDirectoryFolderId();
		if ( homeFoldersDirectoryFolderId != null ) {
			checkCreateFolderPermission( accountsAndPasswordsList, homeFoldersDirectoryFolderId, true );
		}

		// ResourceHelper receives the merged credential list and the whole parameter table.
		return ResourceHelper.createCloudFolder(
			userDN, accountsAndPasswordsList, key_obj_table
		);
	}





	/**
		Creates or reuses the user's home folder in the home folders directory,
		so that it ends up with the credential id as its resourceId.
		Four cases are handled, depending on whether a resource with the
		credential id exists and whether a folder with the requested name
		exists in the home folders directory.

		@return Vector of three entries: the home folder's info, a copy of the
		previous info of the folder with the requested name (or null), and the
		info of the resource that previously held the credential id (or null).
	*/
	public Vector createDefaultUserHomeFolder( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		String clientIdStr = SharedInfo.getRequester();
		String fName = "RS::createDefaultUserHomeFolder: ";

		Vector retval_vec = new Vector();

		ObjectId homeFoldersDirectoryFolderId = _privServer.getHomeFoldersDirectoryFolderId();
		ResourceInfo targetFolderCopy = null;

		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );

		// Supplies the folder name to look for and, when a folder has to be created, the info used
		// to create it.
		ResourceInfo destResourceInfo = (ResourceInfo)key_obj_table.get( "resource.info" );
		if ( destResourceInfo == null )
		{
			throw new NullPointerException( "resource.info" );
		}

		// Built only when the client sent no ACL. Inheritance is turned off, and entries are added
		// for the caller with the configured owner permissions and for the configured home-folders
		// admin account with "admin". A guest/guest entry is added only when guest permissions are
		// configured and non-empty.
		ProjectAclInfo projectAcl_info = (ProjectAclInfo)key_obj_table.get( "project.acl.info" );
		if ( projectAcl_info == null )
		{
			projectAcl_info = new ProjectAclInfo();
			projectAcl_info.setInherit( false );

			projectAcl_info.addEntry( accountId, password, 
				_privServer.getHomeFoldersOwnerPermissions() );

			Vector tmpPrmTbl = new Vector();
			tmpPrmTbl.add( "admin" );
			projectAcl_info.addEntry( 
				_privServer.getHomeFoldersAdminUser(),
				_privServer.getHomeFoldersAdminPassword(),
				tmpPrmTbl );

			Vector homeFolderGuestPermissions = _privServer.getHomeFolderGuestPermissions();

			if (    ( homeFolderGuestPermissions != null )
				 && ( homeFolderGuestPermissions.isEmpty() == false )
			   )
			{
				projectAcl_info.addEntry( "guest", "guest", homeFolderGuestPermissions );
			}
		}

		String credentialIdStr = (String)key_obj_table.get( "credential" );
		if ( credentialIdStr == null )
		{
			System.out.println( fName + "credential == null" );
			throw new NullPointerException( "credential" );
		}
		// The credential string becomes the resource id the home folder must end up with.
		ObjectId credentialFolderId = new ObjectId( credentialIdStr );

		// Unlike in setUserHomeFolder, override.existing is required here. A missing value throws
		// before any folder is touched.
		Boolean oride = (Boolean)key_obj_table.get( "override.existing" );
		if ( oride == null )  throw new NullPointerException( "override.existing" );

		boolean override_flag = false;

		if ( oride != null )
		{
			override_flag = oride.booleanValue();
		}

		boolean targetExists = false;
		ObjectId targetFolderId = null;
		ResourceInfo targetFolderInfo = null;

		// The home folders directory must itself be a folder (major MIME type "x-nlk-project");
		// otherwise code 113 is thrown.
		if (    ! _privServer
						.getResourceInfo( homeFoldersDirectoryFolderId )
						.getResourceMIMETypeRef()
						.getMajorType()
						.equals( "x-nlk-project" ) 
		   )
		{
			throw new ResioXcp( 113, "" );
		}

		// look for a folder with the requested name in the home folders directory.
		Enumeration resourceInfoRefs = ProjectManager.getProject( homeFoldersDirectoryFolderId ).getResourceInfoRefs();
		// Only the first child whose name equals the requested name and which is itself a folder
		// counts, so a non-folder with that name is ignored. When nothing matches,
		// targetFolderInfo is left holding the last child seen, but it is read only when
		// targetExists is true.
		while ( resourceInfoRefs.hasMoreElements() )
		{
			targetFolderInfo = (ResourceInfo)resourceInfoRefs.nextElement();
			if (    targetFolderInfo.getResourceName().equals( destResourceInfo.getResourceName() )
				 && targetFolderInfo.getResourceMIMETypeRef().getMajorType().equals( "x-nlk-project" )
			   )
			{
				targetExists = true;
				targetFolderId = targetFolderInfo.getResourceId();
				break;
			}
		}

		boolean credentialFolderFound;

		// Any exception from this lookup, not only a particular code, counts as "nothing holds the
		// credential id".
		try
		{
			_privServer.getResourceInfo( credentialFolderId );
			credentialFolderFound = true;
		}
		catch ( Exception excep )
		{
			credentialFolderFound = false;
		}

		// Case 1 example: credential C names folder X, and the directory holds a folder "bob" with
		// id Y. If X equals Y, read permission on the directory suffices and the result is [info,
		// null, null]. Otherwise, with override and write permission on both, X moves to a fresh
		// id and Y takes C. The result is then [info under C, clone of Y's old info, X's info
		// under its fresh id].
		if ( credentialFolderFound && targetExists )
		{
			System.out.println( fName + "Case 1: credential " + credentialIdStr 
								+ " exists && targetFolder " 
								+ targetFolderInfo.getResourceName() 
								+ " exists." );
			if ( credentialFolderId.equals( targetFolderId ) )
			{
				// the named folder already is the home folder.
				NewCmapACLManager.checkPermission( 
					addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ),
					"read", homeFoldersDirectoryFolderId );
				retval_vec.addElement( targetFolderInfo );
				retval_vec.addElement( null );
				retval_vec.addElement( null );
				System.out.println( fName + "Returning successfully." );
				return retval_vec;
			}
			// Without override, the existing holder of the credential id is kept and code 117 is
			// thrown. Case 2 applies the same rule.
			if ( override_flag == false )
			{
				throw new ResioXcp( 117, credentialFolderId.toString() );
			}
			NewCmapACLManager.checkPermission( 
				addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ),
				"add_modify_delete_resources", credentialFolderId );
			NewCmapACLManager.checkPermission( 
				addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ),
				"add_modify_delete_resources", targetFolderId );

			try
			{
				targetFolderCopy = (ResourceInfo)targetFolderInfo.clone();
			}
			catch ( Exception excep )
			{
				excep.printStackTrace();
			}

			// As in setUserHomeFolder, the credential id is freed before the target takes it.
			// Failures of either move are only printed, and the lookups after them run regardless.
			ObjectId tmpId = new ObjectId();
			try
			{
				ProjectManager.replaceResourceId( credentialFolderId, tmpId );
			}
			catch ( Exception c )
			{
				c.printStackTrace();
			}
			ResourceInfo credentialFolderInfo = _privServer.getResourceInfo( tmpId );

			try
			{
				ProjectManager.replaceResourceId( targetFolderId, credentialFolderId );
			}
			catch ( Exception c )
			{
				c.printStackTrace();
			}

			retval_vec.addElement( _privServer.getResourceInfo( credentialFolderId ) );
			retval_vec.addElement( targetFolderCopy );
			retval_vec.addElement( credentialFolderInfo );
			System.out.println( fName + "Returning successfully." );
			return retval_vec;
		}
		// Case 2: some resource holds the credential id, but no folder with the requested name
		// exists. After the override and permission checks, the holder moves to a fresh id and a
		// new folder is created in the directory with the credential id preset.
		if ( credentialFolderFound && !targetExists )
		{
			System.out.println( fName + "Case 2: credential " + credentialIdStr 
								+ " exists but targetFolder doesn't exist." );
			if ( override_flag == false )
			{
				throw new ResioXcp( 117, credentialFolderId.toString() );
			}
			NewCmapACLManager.checkPermission( 
				addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ),
				"add_modify_delete_resources", credentialFolderId );
			NewCmapACLManager.checkPermission( 
				addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ),
				"add_modify_delete_resources", homeFoldersDirectoryFolderId );

			ObjectId tmpId = new ObjectId();
			try
			{
				ProjectManager.replaceResourceId( credentialFolderId, tmpId );
			}
			catch ( Exception c )
			{
				c.printStackTrace();
			}
			ResourceInfo credentialFolderInfo = _privServer.getResourceInfo( tmpId );

			// The credential id is set as the new resource id on the client's ResourceInfo so that
			// the folder is created under it. createFolder, called with the flag true, runs its
			// own "add_folder" check on the directory.
			destResourceInfo.setNewResourceId( credentialFolderId );
			retval_vec.addElement( createFolder( accountsAndPasswordsList, accountId, password,
				homeFoldersDirectoryFolderId, destResourceInfo, projectAcl_info, key_obj_table, true ) );
			retval_vec.addElement( null );
			retval_vec.addElement( credentialFolderInfo );
			System.out.println( fName + "Returning successfully." );
			return retval_vec;
		}
		// Case 3: nothing holds the credential id, so the named folder is moved onto it after a
		// write-permission check on that folder. No override is needed because nothing is
		// displaced.
		if ( credentialFolderFound == false && targetExists == true )
		{
			System.out.println( fName + "Case 3: credential " + credentialIdStr + " does not exist but targetFolder " 
								+ targetFolderInfo.getResourceName() + " exists." );
			NewCmapACLManager.checkPermission( 
				addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ),
				"add_modify_delete_resources", targetFolderId );

			try
			{
				targetFolderCopy = (ResourceInfo)targetFolderInfo.clone();
			}
			catch ( Exception excep )
			{
				excep.printStackTrace();
			}

			try
			{
				ProjectManager.replaceResourceId( targetFolderId, credentialFolderId );
			}
			catch ( Exception c )
			{
				c.printStackTrace();
			}
			retval_vec.addElement( _privServer.getResourceInfo( credentialFolderId ) );
			retval_vec.addElement( targetFolderCopy );
			retval_vec.addElement( null );
			return retval_vec;
		}
		// Case 4: neither exists, so a new folder is created directly under the credential id with
		// the prepared ACL.
		if ( credentialFolderFound == false && targetExists == false )
		{
			System.out.println( fName + "Case 4: credential " + credentialIdStr 
								+ " does not exist and targetFolder does not exist." );
			System.out.println( fName + "calling resourceInfo.setNewResourceId(credentialId == " + credentialFolderId + ")" );
			destResourceInfo.setNewResourceId( credentialFolderId );

			retval_vec.addElement( createFolder( accountsAndPasswordsList, accountId, password,
				homeFoldersDirectoryFolderId, destResourceInfo, projectAcl_info, key_obj_table, true ) );
			retval_vec.addElement( null );
			retval_vec.addElement( null );
			System.out.println( fName + "Returning successfully." );
			return retval_vec;
		}

		retval_vec.addElement( null );
		retval_vec.addElement( null );
		retval_vec.addElement( null );
		System.out.println( fName + "ERROR: Returning vector of all nulls." );
		return retval_vec;
	}




	/**
	 * Read permission is checked on the home folder itself, the one whose id is the credential
	 * string. The result is the server's list of ResourceInfo objects leading to it.
	 */
	public Vector getUserHomeFolderPath( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		String clientIdStr = SharedInfo.getRequester();
		String fName = "Resource::getUserHomeFolderPath: ";
		log( fName, clientIdStr );

		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );

		String credentialIdStr = (String)key_obj_table.get( "credential" );
		ObjectId homeFolderId = new ObjectId( credentialIdStr );

		NewCmapACLManager.checkPermission( 
			addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ),
			"read", homeFolderId );
		return _privServer.getResourceInfoPathToResource(null, homeFolderId);
	}



	/**
		Returns the ObjectId of the server's default home folders directory.
	*/
	public ObjectId getServerDefaultHomeFoldersDirectoryId( 
			ServiceRequest svcReq, Hashtable key_obj_table 
		)
		throws ResioXcp
	{
		// Reads no credentials; it only logs and returns the configured id.
		String clientIdStr = SharedInfo.getRequester();

		String fName = "Resource::getServerDefaultHomeFoldersDirectory: ";
		log( fName, clientIdStr );

		return _privServer.getHomeFoldersDirectoryFolderId();
	}

	/**
	Grants an edit lock to callers with add/modify/delete permission on the
	resource's folder.  For an ANY_LOCK request from a caller without that
	permission, a restricted lock is granted if the caller may annotate.
	*/
	private LockToken getResourceLock( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		String clientIdStr = SharedInfo.getRequester();
		String fName = "Resource::getResourceLock: ";

		// The request's client id overwrites whatever client id the LockInfo carried, so the lock
		// is recorded against the calling client. createLock reads that client id, so a LockInfo
		// is expected in the parameters.
		ObjectId clientId = (ObjectId)svcReq.get( "client.id" );
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId serverId = (ObjectId)params_table.get( "server.id" );
		ObjectId resourceId = (ObjectId)params_table.get( "resource.id" );
		LockInfo lockInfo = (LockInfo)params_table.get( "lock.info" );

		// Both the write check and the annotate check below are made on this parent folder, not on
		// the resource itself.
		ObjectId folderId = ProjectManager.getParentId( resourceId );

		if ( lockInfo != null )
		{
			if ( clientId != null )
			{
				lockInfo.setClientId( clientId );
			}
		}

		String resourceStr    = "resourceId " + resourceId
							  + " pathname " + ProjectManager.findPathnameNoXcp( resourceId );

		try
		{
			Principal p = NewCmapACLManager.checkPermission( 
				addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ), 
				"add_modify_delete_resources", folderId );
			log( fName + "checkPermission for folderId " + folderId + " returned Principal " + p,
				clientIdStr );
			// createLock either returns a new lock, takes over one whose holder has timed out, or
			// throws when a live client holds it.
			LockToken lockToken = createLock( serverId, resourceId, lockInfo );
			log( fName + "1. returning LockToken for " + resourceStr, clientIdStr );
			return lockToken;
		}

		catch ( ResioXcp rxcp )
		{
			// Only a code 55 denial on a request whose lock.type is "ANY_LOCK" falls through to
			// the restricted path; any other code or lock type is rethrown. Example: a caller with
			// annotate but no write permission gets a restricted lock for ANY_LOCK and the denial
			// for any other type.
			if (    ( rxcp.getCode() != 55 )
				 || ( ((String)params_table.get( "lock.type" )).equals( 
						 "ANY_LOCK" ) == false 
					)
			   )
			{
				throw rxcp;
			}
		}

		// Annotate permission is enough for the restricted lock. If this check also fails, its
		// ResioXcp reaches the caller.
		Principal p = NewCmapACLManager.checkPermission( 
			addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ),
			"annotate", folderId );
		log( fName + "checkPermission for folderId " + folderId + " returned Principal " + p,
			clientIdStr );
		// Goes through the same createLock path as a full lock and then marks the token
		// restricted.
		LockToken lockToken = createRestrictedLock( serverId, resourceId, lockInfo );
		log( fName + "2. returning restricted LockToken for " + resourceStr, clientIdStr );
		return lockToken;
	}

	/**
	 * Adds the resource entry to the folder and then locks it, in that order, within one request.
	 */
	private LockToken createResourceAndGetLock( 
				ServiceRequest svcReq, Hashtable params_table
			)
			throws ResioXcp
	{
		String fName = "Resource::createResourceAndGetLock: ";
		String clientIdStr = SharedInfo.getRequester();

		ObjectId clientId = (ObjectId)svcReq.get( "client.id" );
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId serverId = (ObjectId)params_table.get( "server.id" );

		ObjectId folderId = (ObjectId)params_table.get( "folder.id" );

		ResourceInfo rinfo = (ResourceInfo)params_table.get( "resource.info" );
		LockInfo lockInfo = (LockInfo)params_table.get( "lock.info" );



		// Write permission on the target folder is required before either step.
		Principal p =
		NewCmapACLManager.checkPermission( 
			 addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ), 
			 "add_modify_delete_resources",
			 folderId
		);


		log( fName + "checkPermission for folderId " + folderId + " returned Principal " + p,
			clientIdStr );

		if ( lockInfo != null )
		{
			if ( clientId != null )
			{
				lockInfo.setClientId( clientId );
			}
		}

		// addResourceInfo rejects a null folder or info with NullPointerException. The lock is
		// keyed by the id of the info just added.
		addResourceInfo( folderId, rinfo );
		return createLock( serverId, rinfo.getResourceId(), lockInfo );
	}

	/**
	 * Rewrites folder.id in the shared params_table to the root folder id. getFolderTOC then runs
	 * its normal read check and filter logic on the root.
	 */
	private Serializable getRootFolderTOC( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		String fName = "Resource::getRootFolderTOC: ";

		params_table.put( "folder.id", _privServer.getRootFolderId() );
		return getFolderTOC( svcReq, params_table );
	}

	/**
	Returns the folder's table of contents, filtered by the requested
	inclusion or exclusion keys.  Falls back to building it directly, and
	then to the server's own TOC, if the cached TOC is not available.
	 */	 
	private Serializable getFolderTOC( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		String fName = "Resource::getFolderTOC: ";

		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );

		ObjectId folderId = (ObjectId)params_table.get( "folder.id" );

		Vector inclusionKeys = (Vector)params_table.get( "inclusion.keys" );
		Vector exclusionKeys = (Vector)params_table.get( "exclusion.keys" );
		Vector filterMgr;

		// When neither list is sent, a clone of ResourceInfo's pre-thumbnail key list becomes the
		// inclusion filter. The filter thus gets its own Vector rather than the one
		// getPreThumbnailKeys returned.
		if ( ( inclusionKeys == null ) && ( exclusionKeys == null ) )
		{
			System.out.println( fName + "both inclusionKeys and exclusionKeys == null." );
			Vector inclusionKeys2 = ResourceInfo.getPreThumbnailKeys();
			inclusionKeys2 = (Vector)inclusionKeys2.clone();
			filterMgr = new InclusionKeys( inclusionKeys2 );
		}
		else if ( inclusionKeys != null )
		{
			System.out.println( fName + "inclusionKeys != null." );
			for ( Enumeration en = inclusionKeys.elements(); en.hasMoreElements(); )
			{
				System.out.println( (String)en.nextElement() );
			}
			filterMgr = new InclusionKeys( inclusionKeys );
		}
		else
		{
			filterMgr = new ExclusionKeys( exclusionKeys );
		}


		// Read permission is checked after the filter is built but before any TOC is produced.
		NewCmapACLManager.checkPermission( 
			addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ),
			"read", folderId
		);

		// Three sources are tried in order: the cached TOC, then a freshly built
		// FolderTOCSerialized, then the server's own getFolderTOC, which takes no filter. Each
		// failure is only printed before the next source is tried.
		try
		{
			return ProjectManager.getCachedFolderTOC( folderId, filterMgr );
		}

		catch ( Exception c )
		{
			c.printStackTrace();

			try
			{
				return new FolderTOCSerialized( folderId, filterMgr, 4, true );
			}
			catch ( Exception c2 )
			{
				c2.printStackTrace();
				return _privServer.getFolderTOC( folderId );
			}
		}
	}

	/** 
	 * Returns, for each requested resource id, a Hashtable with its status,
	 * last modification time and the values of the requested keys.
	 */
	private Serializable getMetaData( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		
		Vector resourceIds = (Vector)params_table.get( "resource.ids" );
		Vector keys = (Vector)params_table.get( "inclusion.keys" );

		Vector fv = new Vector();
		// With no keys, the answer is an empty Vector even when ids were sent. resource.ids is
		// used only past this point.
		if ( keys == null )
		{
			return new Vector();
		}

		ObjectId folderId;
		ObjectId resourceId;

		Hashtable meta;

		Object thumb;
		Object value;

		String key;



        // Each id yields one Hashtable, in request order, so the result lines up index for index
        // with resource.ids.
        for ( int i = 0; i < resourceIds.size(); i++ )
        {
              resourceId = (ObjectId)resourceIds.elementAt( i );
			  meta = new Hashtable();
			  meta.put( "Resource-Id", resourceId );
			  folderId = null;
  			  try
			  {
				  folderId = ProjectManager.getParentId( resourceId );

				  ResourceInfo rinf2;
				  // A resource with no parent is treated as the root, and its info is returned
				  // without a permission check. Any other resource needs read permission on its
				  // parent folder.
				  if ( folderId == null )
				  {
					  rinf2 = _privServer.getRootResourceInfo();
				  }
				  else
				  {
					  NewCmapACLManager.checkPermission( 
						  addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ), 
						  "read", folderId );
					  rinf2
					  = _privServer.getResourceInfo( resourceId );
			      }

				  // Status starts as "Modified" and becomes "Pending-Thumbnail" when a thumbnail
				  // is requested while one is pending.
				  meta.put( "Status", "Modified" );
				  meta.put( "Last-Modified", rinf2.get( "_timeResourceModified" ) );

					for ( Enumeration en = keys.elements();
						  en.hasMoreElements();
					)
					{
						  key = (String)en.nextElement();
						  value = null;
						  // "_thumbnail" matches case-insensitively and is served from the
						  // server's thumbnail store. Every other key is looked up in the
						  // ResourceInfo by its exact name.
						  if ( key.equalsIgnoreCase( "_thumbnail" ) )
						  {
							thumb = _privServer.getThumbnail( rinf2.getResourceId() );
							value = thumb;
							if ( ProjectManager.pendingThumbnail( rinf2.getResourceId() ) )
							{
								meta.put( "Status","Pending-Thumbnail" );
							}
						  }
						  else
						  {
							value = rinf2.get( key );
						  }
						  // Hashtable rejects null values, so keys without a value are left out of
						  // the map.
						  if ( value != null )
						  {
							  meta.put( key, value );
						  }
					}
				
			  }
			  catch ( Exception c )
			  {
				// A failure for one id, such as a denied read, is stored as that entry's Status
				// and does not stop the other ids. Example: ids [A, B] where B's parent denies
				// read give [{Resource-Id A, Status Modified, Last-Modified ...}, {Resource-Id B,
				// Status the exception}].
				meta.put( "Status", c );
			  }
			  fv.addElement( meta );
        }

		return fv;
	}

	/**
	 * Request-facing wrapper. It reaches the overload with the home-folder flag false, so creating
	 * a folder directly in the home folders directory needs admin.
	 */
	public ResourceInfo createFolder( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		String clientIdStr = SharedInfo.getRequester();
		return createFolder(     (Vector)svcReq.get( "accounts.list" ), 
								 (String)svcReq.get( "user.id" ), 
								 (String)svcReq.get( "password" ), 
			( ObjectId )params_table.get( "folder.id" ), 
			( ResourceInfo )params_table.get( "resource.info" ), 
			( ProjectAclInfo )params_table.get( "project.acl.info" ), 
			params_table
		);

	}

	/**
	 * Passes the home-folder flag as false; createDefaultUserHomeFolder calls the next overload
	 * with true instead.
	 */
	public static ResourceInfo createFolder( Vector accountsAndPasswordsList, String accountId, String password, 
			ObjectId folderId, ResourceInfo resourceInfo,
			ProjectAclInfo projectAcl_info, Hashtable params_table )
		throws ResioXcp
	{
		return createFolder( accountsAndPasswordsList, accountId, password,
				folderId, resourceInfo, projectAcl_info, params_table, false );
	}

	public static ResourceInfo createFolder( Vector accountsAndPasswordsList, String accountId, String password, 
			ObjectId folderId, ResourceInfo resourceInfo,
			ProjectAclInfo projectAcl_info, Hashtable params_table, boolean create_home_folder_flag
	)
		throws ResioXcp
	{
		String clientIdStr = SharedInfo.getRequester();

		ResourceInfo resInfo;

		// Permission is checked on the parent folderId before the server creates anything.
		checkCreateFolderPermission( 
			addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ),
			folderId, create_home_folder_flag );
		// Listeners are told the id of the folder actually created, taken from the server's
		// returned info.
		resInfo = _privServer.createFolder( folderId, resourceInfo, projectAcl_info );
		_privServer.notifyServiceResourceAdded( folderId, resInfo.getResourceId(), params_table );

		// The parent's size is recomputed before its TOC is marked, so the size test below counts
		// the new folder.
		ResourceInfo folderInfo = _privServer.getResourceInfo( folderId );
		_privServer.determineFolderSize(folderInfo);
		
		ProjectManager.markFolderForRecache( folderId, "Resource::createFolder: " );	

		// if this is the first resource in a child folder of the root,
		// mark the parent of this folder for recaching as well.
		if ( ! folderId.equals( _privServer.getRootFolderId() ) )
		{
			// A size of 1 right after adding means the folder went from empty to non-empty, so its
			// own parent's TOC is marked as well. Example: an empty folder F gets a subfolder, its
			// size becomes 1 and F's parent is marked; a second subfolder makes it 2 and only F is
			// marked. Failures here are printed and do not undo the creation.
			if ( _privServer.getResourceInfo( folderId ).getResourceSize() == 1 )
			{
				try
				{
					ProjectManager.markFolderForRecache( ProjectManager.getParentId( folderId ), 
						"Resource::createFolder: " );
					log( "Resource::createFolder: Marked a folder for recaching, because we added the first resource to a child " +
						"folder of the root, and the folder is now non-empty.", clientIdStr );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}

		return resInfo;
	}

	public void setProjectAclInfo( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId folderId = (ObjectId)params_table.get( "folder.id" );
		ProjectAclInfo projectAcl_info = (ProjectAclInfo)params_table.get( "project.acl.info" );

		NewCmapACLManager.checkAdministrator( 
			addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ), folderId );

		// Only administrators of the folder get this far. The client version is passed to the
		// server with the new ACL info, and listeners are notified after it is stored.
		int developerClientVersion = getClientVersion( params_table );
		_privServer.setProjectAclInfo( folderId, projectAcl_info, developerClientVersion );
		_privServer.notifyServiceProjectAclModified( folderId );
	}


	public void setProjectACL( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId folderId = (ObjectId)params_table.get( "folder.id" );

		NewCmapACLManager.checkAdministrator( 
			addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ), folderId );

		// Admin-only, like setProjectAclInfo. Both the ACL and the project account/password list
		// come from the parameters.
		_privServer.setProjectACL( folderId, (ProjectACL)params_table.get( "acl" ),
			(Vector)params_table.get( "project.account.passwords" ) );
		_privServer.notifyServiceProjectAclModified( folderId );
	}

	/**
		@return    ServiceResponse holding the caller's Principal and the folder's ProjectACL.
	 */
	private ServiceResponse getProjectACL( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );

		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId folderId = (ObjectId)params_table.get( "folder.id" );

		// only administrators may read the project ACL.
		Principal p =
		NewCmapACLManager.checkAdministrator(
			 addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ), 
			 folderId
		);



		// The response pairs the Principal matched by the admin check with the ACL, so the client
		// learns which credentials succeeded.
		ProjectACL pacl = _privServer.getProjectACL( folderId );
		ServiceResponse sr = new ServiceResponse();
		sr.setPrincipal( p );
		sr.setReturnValue( pacl );
		return sr;
	}

	public ProjectAclInfo getProjectAclInfo( ServiceRequest svcReq, Hashtable params_table ) throws ResioXcp
	{
		String fName = "Resource::getProjectAclInfo: ";

		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );

		ObjectId folderId = (ObjectId)params_table.get( "folder.id" );

		NewCmapACLManager.checkAdministrator(   // may throw ResioXcp.ACCESS_DENIED
			 addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ),
			 folderId
		);


		// Clients below LDAP_VERSION_1 (5) can be refused with code 58 at two points. An LDAP-only
		// server refuses them outright. Otherwise they get the cleansed ACL only if at least one
		// admin principal survives; for example, version 4 with zero admin principals left is
		// refused. Version 5 and newer get the cleansed ACL.
		int developerClientVersion = getClientVersion( params_table );

		// clients older than LDAP_VERSION_1 cannot be served by an LDAP-only server.
		if (    ( developerClientVersion < LDAP_VERSION_1 )
			 && Authentication.onlyModeSupported( Authentication.AUTHENTICATION_LDAP ) )
		{
			throw new ResioXcp( 58, "7" );
		}

		// The cleansing works on a clone of the ACL info rather than on the object
		// getProjectAclInfo returned.
		ProjectAclInfo w_a_c_k = ((ProjectAclInfo)_privServer.getProjectAclInfo( folderId ).clone());

		w_a_c_k.cleansePermissionsKeys( developerClientVersion );

		if (    ( developerClientVersion < LDAP_VERSION_1 )
			 && ( Authentication.onlyModeSupported( Authentication.AUTHENTICATION_LDAP ) == false )
			 && ( w_a_c_k.getNumberOfAdminPrincipals() == 0 ) )
		{
			throw new ResioXcp( 58, "7" );
		}
			
		return w_a_c_k;
	}

	public ProjectAclInfo getDefaultProjectAclInfo( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		String fName = "Resource::getDefaultProjectAclInfo: ";

		String clientIdStr = SharedInfo.getRequester();

		ObjectId folderId = (ObjectId)params_table.get( "folder.id" );

		ProjectAclInfo pai = _privServer.getDefaultProjectAclInfo( folderId );

		// Clients at LDAP_VERSION_1 or newer get the defaults unchanged. An older client is
		// refused with code 58 when the server is LDAP-only, or when LDAP is a supported mode and
		// the defaults contain LDAP principals. On a server without LDAP support, an older client
		// gets the defaults as well.
		int developerClientVersion = getClientVersion( params_table );

		if ( developerClientVersion < LDAP_VERSION_1 )
		{
			log( fName + "clientVersion == " + developerClientVersion, clientIdStr );
			if ( Authentication.onlyModeSupported( Authentication.AUTHENTICATION_LDAP ) )
			{
				log( fName + "Since we are LDAP-only, we will throw an exception.", clientIdStr );
				throw new ResioXcp( 58, "7" );
			}
			log( fName + "defaultProjectAclInfo.getNumberOfLDAPPrincipals() == "
				+ pai.getNumberOfLDAPPrincipals(), clientIdStr );
			if (    Authentication.modeSupported( Authentication.AUTHENTICATION_LDAP )
				 && ( pai.getNumberOfLDAPPrincipals() > 0 ) )
			{
				log( fName + "Since we are a mixed mode server, and since the " +
					"number of LDAPPrincipals is > 0, we will throw an exception.", 
					clientIdStr );
				pai.getNumberOfLDAPPrincipals();
				throw new ResioXcp( 58, "7" );
			}
		}

		return pai;
	}

	private ResourceInfo copyResource( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		String fName = "Resource::copyResource: ";
		String clientIdStr = SharedInfo.getRequester();
		log( fName, clientIdStr );

		boolean replacing = false;

		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );

		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId sourceResourceId = (ObjectId)params_table.get( "src.resource.id" );
		ObjectId destFolderId = (ObjectId)params_table.get( "dst.folder.id" );
		ResourceInfo destResourceInfo = (ResourceInfo)params_table.get( "dst.resource.info" );

		// overwrite must be present; a missing Boolean fails on unboxing before any permission
		// check.
		Boolean b = ( Boolean )params_table.get( "overwrite" );
		boolean overwrite = b.booleanValue();

		// Copying needs only read permission on the source's parent and write permission on the
		// destination folder.
		ObjectId src_folderId = ProjectManager.getParentId( sourceResourceId );

		NewCmapACLManager.checkPermission( 
			 addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ), 
			 "read", src_folderId );

		NewCmapACLManager.checkPermission( 
			 addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ), 
			 "add_modify_delete_resources", destFolderId );

		// The destination info is cloned, so the object in params_table is not the one handed to
		// the server. If cloning fails, the original is used.
		try
		{
			destResourceInfo = (ResourceInfo) destResourceInfo.clone();
		}
		catch ( CloneNotSupportedException nsupxcp )
		{
			nsupxcp.printStackTrace();
		}

		// an existing resource file that conflicts with the copy gets replaced.
		ObjectId conflictingId = _privServer.findConflictingResourceId( destFolderId, destResourceInfo );
		if ( ( conflictingId != null ) && ProjectManager.resourceFileExists( conflictingId ) )
		{
			replacing = true;
		}

		// The final true makes this a copy; moveResource passes false to the same call.
		// conflictingId and overwrite go to the server with the request.
		ResourceInfo copiedInfo = _privServer.copyOrMoveResource( sourceResourceId, destFolderId,
			destResourceInfo, conflictingId, overwrite, true );
		ObjectId newResourceId = copiedInfo.getResourceId();
		// The notification folder is the new resource's actual parent, while the size and recache
		// steps below use destFolderId.
		ObjectId newFolderId = ProjectManager.getParentId( newResourceId );

		if ( replacing )
		{
			_privServer.notifyServiceResourceReplaced( newFolderId, newResourceId, params_table );
		}
		else
		{
			_privServer.notifyServiceResourceAdded( newFolderId, newResourceId, params_table );
		}

		_privServer.determineFolderSize( _privServer.getResourceInfo( destFolderId ) );

		ProjectManager.markFolderForRecache( destFolderId, "Resource::copyResource: " );

		// Same first-child rule as createFolder: if the destination is not the root and now holds
		// exactly one resource, its parent's TOC is marked too.
		if ( destFolderId.equals( _privServer.getRootFolderId() ) == false )
		{
			if ( _privServer.getResourceInfo( destFolderId ).getResourceSize() == 1 )
			{
				try
				{
					ProjectManager.markFolderForRecache( ProjectManager.getParentId( destFolderId ), 
						"Resource::copyResource: " );
					log( fName + "Marked a folder for recaching, because we added the first " +
						"resource to a child folder of the root, and that child folder is now " +
						"non-empty.", clientIdStr );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}

		return copiedInfo;
	}





	private ResourceInfo moveResource( ServiceRequest svcReq, Hashtable params_table ) 
		throws ResioXcp
	{

		String fName = "Resource::moveResource: ";
		String clientIdStr = SharedInfo.getRequester();

		boolean replacing = false;

		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String userId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );

		ObjectId sourceResourceId = (ObjectId)params_table.get( "src.resource.id" );
		ObjectId destFolderId = (ObjectId)params_table.get( "dst.folder.id" );
		// As in copyResource, overwrite must be present or unboxing fails.
		Boolean b = ( Boolean )params_table.get( "overwrite" );
		boolean overwrite = b.booleanValue();

		ObjectId sourceFolderId = ProjectManager.getParentId( sourceResourceId );

		NewCmapACLManager.checkPermission( 
			 addToAccountsPasswordsList( userId, password, accountsAndPasswordsList ), 
			 "read", sourceFolderId );

		// Folders and plain resources need different rights. A folder needs the delete-folder
		// right at the source and the create-folder right at the destination. A plain resource
		// needs write permission on both folders.
		if ( _privServer.getResourceInfo( sourceFolderId, sourceResourceId )
				.getResourceMIMETypeRef().getMajorType().equals( "x-nlk-project" ) )
		{
			log( fName + "Since " + ProjectManager.findPathnameNoXcp( sourceResourceId )
				+ " is a folder, we are checking folder perms.", clientIdStr );
			checkDeleteFolderPermission( addToAccountsPasswordsList(
					userId, password, accountsAndPasswordsList ), sourceFolderId, sourceResourceId );
			checkCreateFolderPermission( addToAccountsPasswordsList(
					userId, password, accountsAndPasswordsList ), destFolderId );
		}
		else
		{
			log( fName + "Since " + ProjectManager.findPathnameNoXcp( sourceResourceId )
				+ " is NOT a folder, we are checking resource perms.", clientIdStr );
			NewCmapACLManager.checkPermission( 
				 addToAccountsPasswordsList( userId, password, 
					accountsAndPasswordsList ), 
				 "add_modify_delete_resources", 
				 sourceFolderId 
			);
			NewCmapACLManager.checkPermission( 
				 addToAccountsPasswordsList( userId, password, 
					accountsAndPasswordsList ), 
				 "add_modify_delete_resources", 
				 destFolderId 
			);
		}


		// The source's own info, cloned, is passed as the destination info, so the moved resource
		// keeps its name and attributes. If cloning fails, the live info is used.
		ResourceInfo originalInfod;

		try
		{
			originalInfod = (ResourceInfo)_privServer.getResourceInfo( null, sourceResourceId ).clone();
		}
		catch( CloneNotSupportedException xcp )
		{
			xcp.printStackTrace();
			originalInfod = _privServer.getResourceInfo( null, sourceResourceId );
		}

		// an existing resource file that conflicts with the move gets replaced.
		ObjectId conflictingId = _privServer.findConflictingResourceId( destFolderId, originalInfod );
		if ( ( conflictingId != null ) && ProjectManager.resourceFileExists( conflictingId ) )
		{
			replacing = true;
		}

		// Captured before the move, because the parent of sourceResourceId is different once the
		// move is done.
		ObjectId oldFolderId = ProjectManager.getParentIdNoXcp( sourceResourceId );
		ResourceInfo movedInfo = _privServer.copyOrMoveResource( sourceResourceId, destFolderId,
			originalInfod, conflictingId, overwrite, false );

		// When the move overwrote an existing resource, listeners hear two things: the conflicting
		// resource was replaced, and the source was deleted from its old folder, with logical
		// operation info "move" pointing at the replaced resource. Otherwise a single moved
		// notification is sent.
		if ( replacing )
		{
			_privServer.notifyServiceResourceReplaced( destFolderId, conflictingId, params_table );
			ResourceReference reference = new ResourceReference( _privServer.getServerId(),
				destFolderId, conflictingId );
			params_table.put( "logical.operation.info",
				new LogicalOperationInfo( "move", "local", null, reference ) );
			_privServer.notifyServiceResourceDeleted( oldFolderId, sourceResourceId, params_table );
		}
		else
		{
			_privServer.notifyServiceResourceMoved( oldFolderId, destFolderId, sourceResourceId, params_table );
		}

		// Both folder sizes are recomputed before the recache decisions below read them.
		_privServer.determineFolderSize( _privServer.getResourceInfo( sourceFolderId ) );
		_privServer.determineFolderSize( _privServer.getResourceInfo( destFolderId ) );
		System.out.println( fName + "srcFolderSize now "
			+ _privServer.getResourceInfo( sourceFolderId ).getResourceSize() );
		System.out.println( fName + "dstFolderSize now "
			+ _privServer.getResourceInfo( destFolderId ).getResourceSize() );
		ProjectManager.markFolderForRecache( sourceFolderId, fName );
		ProjectManager.markFolderForRecache( destFolderId, fName );

		// Applies only when either folder sits directly under the root. The source's parent is
		// marked whenever the source became empty or the destination received its first resource;
		// the destination's parent only in the latter case. Example: moving the only file from A
		// into an empty B, both under the root, marks the root through both calls.
		if ( isChildOfRoot( sourceFolderId ) || isChildOfRoot( destFolderId ) )
		{
			ResourceInfo sourceFolderInfo = _privServer.getResourceInfo( sourceFolderId );
			ResourceInfo destFolderInfo = _privServer.getResourceInfo( destFolderId );
			if (    ( sourceFolderInfo.getResourceSize() == 0 )
				 || ( destFolderInfo.getResourceSize() == 1 ) )
			{
				try
				{
					ProjectManager.markFolderForRecache( ProjectManager.getParentId( sourceFolderId ), fName );
					if ( sourceFolderInfo.getResourceSize() == 0 )
					{
						log( fName + "Marked a folder for recaching, because we deleted the last " +
							"resource from a child folder of the root, and that child folder is now " +
							"empty.", clientIdStr );
					}
					if ( destFolderInfo.getResourceSize() == 1 )
					{
						ProjectManager.markFolderForRecache( ProjectManager.getParentId( destFolderId ), fName );
						log( fName + "Marked a folder for recaching, because we added the first " +
							"resource to a child folder of the root, and that child folder is now " +
							"non-empty.", clientIdStr );
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}

		return movedInfo;
	}



	private void deleteResourceFromFolder( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		String fName = "Resource::deleteResourceFromFolder: ";
		String clientIdStr = SharedInfo.getRequester();

		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String userId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId resourceId = (ObjectId)params_table.get( "resource.id" );

		// Read first so it can be handed to listeners under "resource.info.key" and used to tell
		// folders from other resources. This lookup throws if the id is unknown.
		ResourceInfo resInfo = _privServer.getResourceInfo( null, resourceId );

		ObjectId folderId = null;
		try
		{
			folderId = ProjectManager.getParentId( resourceId );
		}
		catch ( ResioXcp xcp )
		{
			if ( xcp.getCode() == 39 )
			{
				/* delete is already done. */
				return;
			}
		}  

		// Stored before the branch so that both the folder and the resource notifications carry
		// the deleted info.
		params_table.put( "resource.info.key", resInfo );

		// Folders go through deleteFolder, which does its own permission check and resolves the
		// parent again from resource.id. The notification's boolean is true in this branch and
		// false in the other.
		if ( resInfo.getResourceMIMETypeRef().getMajorType().equals( "x-nlk-project" ) )
		{
			deleteFolder( svcReq, params_table );
			_privServer.notifyServiceResourceDeleted( folderId, resourceId, true, params_table );
		}
		else
		{
			NewCmapACLManager.checkPermission( 
				 addToAccountsPasswordsList( userId, password, accountsAndPasswordsList ), 
				 "add_modify_delete_resources", folderId );


			_privServer.deleteResourceFromFolder( folderId, resourceId );
			_privServer.notifyServiceResourceDeleted( folderId, resourceId, false, params_table );
		}

		// After either branch, the parent's size is recomputed. A non-root folder that is now
		// empty also gets its own parent's TOC marked, the reverse of the first-child rule in
		// createFolder.
		_privServer.determineFolderSize( _privServer.getResourceInfo( folderId ) );
		ProjectManager.markFolderForRecache( folderId, "Resource::deleteResourceFromFolder: " );
		if ( folderId.equals( _privServer.getRootFolderId() ) == false )
		{
			if ( _privServer.getResourceInfo( folderId ).getResourceSize() == 0 )
			{
				try
				{
					ProjectManager.markFolderForRecache( ProjectManager.getParentId( folderId ), 
						"Resource::deleteResourceFromFolder: " );
					log( fName + "Marked a folder for recaching, because we deleted the last " +
						"resource from a child folder of the root and that child folder is now " +
						"empty.", clientIdStr );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void deleteFolder( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String userId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId resourceId = (ObjectId)params_table.get( "resource.id" );

		ObjectId folderId = null;
		try
		{
			folderId = ProjectManager.getParentId( resourceId );
		}
		catch ( ResioXcp xcp )
		{
			if ( xcp.getCode() == 39 )
			{
				/* delete is already done. */
				return;
			}
		}  

		// Permission is checked against the parent of the folder being deleted, with administrator
		// rights on the folder itself as the fallback.
		checkDeleteFolderPermission( 
			 addToAccountsPasswordsList( userId, password, accountsAndPasswordsList ),
			 folderId, resourceId );

		_privServer.deleteFolder( resourceId );
	}

	public ResourceInfo doneWritingResource( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		String fName = "Resource::doneWritingResource: ";
		String clientIdStr = SharedInfo.getRequester();

		log( fName, clientIdStr );

		WriteToken writeToken = (WriteToken)params_table.get( "write.token" );

		// Read before WriteManager completes the write, so it reflects whether a file existed
		// beforehand. It chooses between the modified and added notifications.
		boolean oldFileExisted = resourceFileExists( writeToken );

		Hashtable partsToDelete = (Hashtable)params_table.get( "parts.to.delete" );

		// The ResourceInfo WriteManager returns, not anything in params_table, supplies the id and
		// therefore the folder for the steps below.
		ResourceInfo info = WriteManager.doneWritingResource( writeToken, partsToDelete );
		ObjectId id = info.getResourceId();

		ObjectId folderId = ProjectManager.getParentId( id );

		if ( oldFileExisted )
		{
			_privServer.notifyServiceResourceModified( folderId, id, params_table );
		}
		else
		{
			_privServer.notifyServiceResourceAdded( folderId, id, params_table );
		}

		// URL resources skip the folder size and recache work.
		if ( IOUtils.isURL( id ) == false )
		{
			_privServer.determineFolderSize( _privServer.getResourceInfo( folderId ) );
			ProjectManager.markFolderForRecache( folderId, "Resource::doneWritingResource: " );
			if ( folderId.equals( _privServer.getRootFolderId() ) == false )
			{
				if ( _privServer.getResourceInfo( folderId ).getResourceSize() == 1 )
				{
					try
					{
						ProjectManager.markFolderForRecache( ProjectManager.getParentId( folderId ), 
							"Resource::doneWritingResource: " );
						log( fName + "Marked a folder for recaching, because we added the first " +
							"resource to a child folder of the root and that child folder is now non-empty.",
							clientIdStr );
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
		}


		// Throughput is bytes divided by milliseconds in integer division, roughly kilobytes per
		// second. Example: 50000 bytes in 20 ms gives 2500. A time of 0 takes the second branch,
		// which avoids dividing by zero.
		long   mSec     = SharedInfo.getWriteTime();
		int    numBytes = SharedInfo.getNumBytesWritten();
		String message;
		if ( mSec > 0 )
		{
			long kBPerSec = numBytes / mSec;
			message = "Saved "
					+ ProjectManager.getPathname( id )
					+ " (" + numBytes + " bytes in " + mSec
					+ " ms. -- " + kBPerSec + "KBytes/sec)";
		}
		else
		{
			message = "Saved "
					+ ProjectManager.getPathname( id )
					+ " (" + numBytes + " bytes in " + mSec
					+ " ms.)";
		}

		log( fName + message, clientIdStr );

		return info;
	}

	public ResourceInfo doneReplacingResource( ServiceRequest svcReq, Hashtable params_table ) 
		throws ResioXcp
	{
		String fName = "Resource::doneReplacingResource: ";
		String clientIdStr = SharedInfo.getRequester();

		log( fName, clientIdStr );

		WriteToken writeToken = (WriteToken)params_table.get( "write.token" );
		Hashtable partsToDelete = (Hashtable)params_table.get( "parts.to.delete" );

		// Always sends a replaced notification. The folder bookkeeping and throughput log below
		// match doneWritingResource, except that URL ids are not skipped.
		ResourceInfo info = 
			WriteManager.doneReplacingResource( writeToken, partsToDelete );
		ObjectId id = info.getResourceId();
		ObjectId folderId = ProjectManager.getParentId( id );

		_privServer.notifyServiceResourceReplaced( folderId, id, params_table );

		_privServer.determineFolderSize( _privServer.getResourceInfo( folderId ) );
		ProjectManager.markFolderForRecache( folderId, "Resource::doneReplacingResource: " );
		if ( folderId.equals( _privServer.getRootFolderId() ) == false )
		{
			if ( _privServer.getResourceInfo( folderId ).getResourceSize() == 1 )
			{
				try
				{
					ProjectManager.markFolderForRecache( ProjectManager.getParentId( folderId ), 
						"Resource::doneReplacingResource: " );
					log( fName + "Marked a folder for recaching, because we added the first " +
						"resource to a child folder of the root and that child folder is now " +
						"non-empty.", clientIdStr );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}


		long   mSec     = SharedInfo.getWriteTime();
		int    numBytes = SharedInfo.getNumBytesWritten();
		String message;
		if ( mSec > 0 )
		{
			long kBPerSec = numBytes / mSec;
			message = "Saved "
					+ ProjectManager.getPathname( id )
					+ " (" + numBytes + " bytes in " + mSec
					+ " ms. -- " + kBPerSec + "KBytes/sec)";
		}
		else
		{
			message = "Saved "
					+ ProjectManager.getPathname( id )
					+ " (" + numBytes + " bytes in " + mSec
					+ " ms.)";
		}

		log( fName + message, clientIdStr );

		return info;
	}

	/**
	Saving the principal part needs write permission on the folder;
	otherwise annotate permission is enough.
	*/
	public WriteToken beginWritingResource( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		String fName = "Resource::beginWritingResource: ";
		String clientIdStr = SharedInfo.getRequester();
		log( fName, clientIdStr );

		// Defaults to true, so a client that omits save.principal.part is treated as writing the
		// principal part and needs write permission.
		boolean savePrincipalPart = true;

		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String userId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );

		ResourceInfo info = (ResourceInfo)params_table.get( "resource.info" );
		ObjectId folderId = null;

		// The target folder is the existing resource's parent when the info carries a known id,
		// and folder.id otherwise, as for a new resource.
		if ( ( info != null ) && ( info.getResourceId() != null ) )
		{
			folderId = ProjectManager.getParentIdNoXcp( info.getResourceId() );
		}

		if ( folderId == null )
		{
			folderId = (ObjectId)params_table.get( "folder.id" );
		}

		Boolean savePrincipalPartFlag = ( Boolean )
				params_table.get( "save.principal.part" );
		Boolean containsEmptyCmap     = ( Boolean )
				params_table.get( "contains.empty.cmap" );

		if ( savePrincipalPartFlag != null )
		{
			savePrincipalPart = savePrincipalPartFlag.booleanValue();
		}

		log( fName + "savePrincipalPart == " + savePrincipalPart, clientIdStr );

		if ( savePrincipalPart )
		{
			NewCmapACLManager.checkPermission( 
				 addToAccountsPasswordsList( userId, password, accountsAndPasswordsList ), 
				 "add_modify_delete_resources", folderId );
			log( fName + "They have WRITE perms, so we will proceed to save.", clientIdStr );
		}
		else
		{
			NewCmapACLManager.checkPermission( 
				 addToAccountsPasswordsList( userId, password, accountsAndPasswordsList ), 
				 "annotate", folderId );

			log( fName + "They have ANNOTATE perms, so we will proceed to save.", clientIdStr );
		}

		// containsEmptyCmap may be null when the client omitted it, and is passed on as is.
		return WriteManager.beginWritingResource( folderId, info, containsEmptyCmap );
	}

	public WriteToken beginReplacingResource( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		String fName = "Resource::beginReplacingResource: ";
		String clientIdStr = SharedInfo.getRequester();
		boolean savePrincipalPart = true;

		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String userId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );

		Boolean savePrincipalPartFlag = ( Boolean )params_table.get( "save.principal.part" );

		ResourceInfo info = (ResourceInfo)params_table.get( "resource.info" );
		ObjectId folderId = null;

		if ( ( info != null ) && ( info.getResourceId() != null ) )
		{
			folderId = ProjectManager.getParentIdNoXcp( info.getResourceId() );
		}
		if ( folderId == null )
		{
			folderId = (ObjectId)params_table.get( "folder.id" );
		}

		// preserved.id goes to WriteManager with the info. Unlike beginWritingResource, folderId
		// here serves only the permission check.
		ObjectId preservedId = (ObjectId)params_table.get( "preserved.id" );
		Boolean containsEmptyCmap = ( Boolean )params_table.get( "contains.empty.cmap" );

		if ( savePrincipalPartFlag != null )
		{
			savePrincipalPart = savePrincipalPartFlag.booleanValue();
		}   


		log( fName + "savePrincipalPart == " + savePrincipalPart, clientIdStr );


		if ( savePrincipalPart )
		{
			NewCmapACLManager.checkPermission( 
				 addToAccountsPasswordsList( userId, password, accountsAndPasswordsList ),
				 "add_modify_delete_resources", folderId );

			log( fName + "They have WRITE perms, so we will proceed to save.", clientIdStr );

		}
		else
		{
			NewCmapACLManager.checkPermission( 
				 addToAccountsPasswordsList( userId, password, accountsAndPasswordsList ),
				 "annotate", folderId );

			log( fName + "They have ANNOTATE perms, so we will proceed to save.", clientIdStr );
		}


		// The write token returned here is what writePart and doneReplacingResource later read
		// from "write.token".
		return WriteManager.beginReplacingResource( info, preservedId, containsEmptyCmap );
	}


	private void releaseResourceLock( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		String fName = "Resource::releaseResourceLock: ";
		String clientIdStr = SharedInfo.getRequester();
		LockToken lockToken = (LockToken)key_obj_table.get( "lock.token" );


		if ( lockToken == null )
		{
			log( fName + "client failed to pass in value for key lock.token", clientIdStr );
			throw new NullPointerException( "lock.token" );
		}

		// The pathname is looked up only for the log text.
		String pathname = ProjectManager.findPathnameNoXcp( lockToken.getResourceId() );
		String resourceStr = "resourceId " + lockToken.getResourceId()
							  + " pathname " + pathname;

		new StringBuilder( 128 );
		// A null result means no lock was stored for the token. That is logged, not raised, so a
		// second release of the same token only logs.
		if ( _privServer.unlockResource( lockToken ) != null )
		{
			log( fName + "Successfully removed lockToken for " + resourceStr, clientIdStr );
		}
		else
		{
			log( fName + "Tried to remove lockToken for " + resourceStr +
					" but the LockToken was already gone.", clientIdStr );
		}
	}

	private void transferResourceLock( ServiceRequest svcReq, Hashtable key_obj_table ) throws ResioXcp
	{
		final String fName = "Resource::transferResourceLock: ";
		LockToken lockToken = (LockToken)key_obj_table.get( "lock.token" );

		ObjectId newClientId = (ObjectId)key_obj_table.get( "new.client.id" );

		// Both the token and the new client id come from the parameters and are passed to the
		// server unchanged.
		_privServer.transferResourceLock( lockToken, newClientId );
	}

	private Vector pollForMessages( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		final String fName = "Resource::pollForMessages: ";

		ObjectId clientId = (ObjectId)svcReq.get( "client.id" );

		// The poll time is recorded on the same lock manager whose timedOut check createLock
		// consults before taking over another client's lock. It is recorded before the client's
		// pending messages are fetched.
		_resourceLockManager.updatePollTime( clientId );
		Vector retval = _privServer.getMessages( clientId );
		return retval;
	}


	private ResourceReader getResourceReader( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		try
		{
			Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
			String userId = (String)svcReq.get( "user.id" );
			String password = (String)svcReq.get( "password" );

			ObjectId resourceId = (ObjectId)key_obj_table.get( "resource.id" );
			ObjectId folderId = ProjectManager.getParentId( resourceId );
			String partName = (String)key_obj_table.get( "part.name" );

			// URL resources skip both the reader notification and the read check; others need read
			// permission on the parent folder.
			if ( IOUtils.isURL( resourceId ) == false )
			{
				_privServer.notifyServiceResourceReaderRequested( folderId, resourceId, key_obj_table );
				NewCmapACLManager.checkPermission( 
					 addToAccountsPasswordsList( userId, password, accountsAndPasswordsList ), 
					 "read", folderId );
			}

			ResourceReader rr = _privServer.getResourceReader( folderId, resourceId, partName );
						 	
			// Clients at version 5 or below have the "htmltext" and "htmljpeg" secondary readers
			// removed from the reader's table before it is returned; newer clients keep them.
			int developerClientVersion = 0;
			if (svcReq != null)  developerClientVersion = svcReq.getDeveloperVersion();
			// older clients do not get the html secondary readers.
			if (    ( rr != null )
				 && ( developerClientVersion <= 5 )
			   )
			{
				Hashtable secondaryReaders = rr.getSecondaryResourceReaders();
				if ( secondaryReaders != null )
				{
					secondaryReaders.remove( "htmltext" );
					secondaryReaders.remove( "htmljpeg" );
				}
			}
			return rr;
		}
		catch ( ResioXcp xcp )
		{
			xcp.printStackTrace();
			throw xcp;
		}
	}

	private ResourceInfo getResourceInfo( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		String fName = "Resource::getResourceInfo: ";
		String clientIdStr = SharedInfo.getRequester();

		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String userId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId resourceId = (ObjectId)key_obj_table.get( "resource.id" );

		ObjectId folderId = ProjectManager.getParentId( resourceId );

		// A resource with no parent is the root, whose info is returned without a permission
		// check.
		if ( folderId == null )
		{
			return getRootResourceInfo( svcReq, key_obj_table );
		}
		else
		{
			// The merged list is used by both checks below. The second check merges the same pair
			// again, which gives a list equal in content because addToAccountsPasswordsList
			// removes the pair before prepending it.
			accountsAndPasswordsList = addToAccountsPasswordsList( userId, password, accountsAndPasswordsList );

			ResourceInfo folderInfo = null;
			try
			{
				// Read permission on the resource itself is tried first. For codes 6, 8 and 55 the
				// check is repeated against the parent folder; any other code is rethrown.
				Principal p = NewCmapACLManager.checkPermission( 
					 accountsAndPasswordsList, 
					 "read", resourceId );

				log( fName + "checkPermission for folderId " + resourceId + " returned Principal " + p,
					clientIdStr );
				folderInfo = _privServer.getResourceInfo( folderId, resourceId );
			}
			catch ( ResioXcp rxcp )
			{
				// on these errors, read permission on the parent folder is enough.
				if (    ( rxcp.getCode() == 6 )
					 || ( rxcp.getCode() == 8 )
					 || ( rxcp.getCode() == 55 )
				   )
				{
					Principal p = NewCmapACLManager.checkPermission( 
						 addToAccountsPasswordsList( userId, password, accountsAndPasswordsList ), 
						 "read", folderId );
					log( fName + "checkPermission for folderId " + folderId + " returned Principal " + p,
						clientIdStr );
					folderInfo = _privServer.getResourceInfo( folderId, resourceId );
					return folderInfo;
				}
				throw rxcp;
			}
			return folderInfo;
		}
	}

	private ResourceInfo getRootResourceInfo( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		return _privServer.getRootResourceInfo();
	}

	private Hashtable requestPasswordsViaEmail( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		String fName = "Resource::requestPasswordsViaEmail (1): ";
		String clientIdStr = SharedInfo.getRequester();
		debugPrintln( fName, clientIdStr );

		ObjectId folderId = (ObjectId)key_obj_table.get( "folder.id" );
		String acctMgrInfoStr = (String)key_obj_table.get( "account.manager.info.string" );

		debugPrintln( fName + "acctMgrInfoStr sent by client is " + acctMgrInfoStr, clientIdStr );
		// The folder id and parsed account-manager info go to PasswordRequestor, whose table is
		// the reply. This method checks no credentials, and its debug lines print only when _debug
		// is true.
		return PasswordRequestor.requestPasswordsViaEmail( 
			folderId, new AccountManagerInfo( acctMgrInfoStr ) );
	}

	private ObjectId getRootFolderId( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		return _privServer.getRootFolderId();
	}

	/**
		@return Vector containing the ResourceInfo objects on the path to the resource.
	*/
	private Vector getResourceInfoPathToResource( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		try
		{
			ObjectId resourceId = (ObjectId)key_obj_table.get( "resource.id" );
			// The path is computed from the root, with no starting folder given. Errors are
			// printed and rethrown unchanged.
			return _privServer.getResourceInfoPathToResource( null, resourceId );
		}
		catch ( ResioXcp xcp )
		{
			xcp.printStackTrace();
			throw xcp;
		}
	}

	private void writeResourceBytes( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		ObjectId tokenId = (ObjectId)key_obj_table.get( "token.id" );
		byte[] bytes = (byte[])(  (byte[])key_obj_table.get( "bytes" )  );
		// offset and len must be present; a missing Integer fails on unboxing before the server is
		// called.
		int    offset=( ( Integer ) key_obj_table.get( "offset" ) ).intValue();
		int    len   =( ( Integer ) key_obj_table.get( "len" ) ).intValue();
		_privServer.writeResourceBytes( tokenId, bytes, offset, len );
	}

	private byte[] readResourceBytes( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		ObjectId tokenId = (ObjectId)key_obj_table.get( "token.id" );
		byte[] bytes = null;

		Integer lenInteger = (Integer)key_obj_table.get( "len" );

		ResourceToken resourceToken = _privServer.getResourceToken( tokenId );

		// A null part name, "cmap" or an empty part name counts as reading the principal part and
		// triggers the read notification. Other parts, and tokens the server does not know, are
		// read without a notification.
		if ( resourceToken != null )
		{
			// reading the principal part counts as reading the resource.
			if (    ( resourceToken.getPartName() == null )
			    ||(   resourceToken.getPartName().equals( "cmap" )
			       || ( resourceToken.getPartName().length() == 0 )
			      )
			   )
			{
				_privServer.notifyServiceResourceRead( 
						resourceToken.getFolderId(), resourceToken.getResourceId(), key_obj_table );
			}
		}

		// With a len entry, the two-argument read is used; without one, the single-argument read.
		if ( lenInteger != null )
		{
			int len = ( ( Integer ) key_obj_table.get( "len" ) ).intValue();
			bytes = _privServer.readResourceBytes( tokenId, len );
		}
		else
		{
			bytes = _privServer.readResourceBytes(  tokenId );
		}
		return bytes;
	}

	private void releaseResourceToken( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		ObjectId tokenId = (ObjectId)key_obj_table.get( "token.id" );
		_privServer.releaseResourceToken( tokenId );
	}

	private long getResourceLength( ServiceRequest svcReq, Hashtable key_obj_table )
		throws ResioXcp
	{
		ObjectId tokenId = (ObjectId)key_obj_table.get( "token.id" );
		// Uses the same token id as readResourceBytes. The dispatcher wraps the long in a Long for
		// the reply.
		return _privServer.getResourceLength( tokenId );
	}

	private void setResourceInfo( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		String clientIdStr = SharedInfo.getRequester();

		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String userId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId resourceId = (ObjectId)params_table.get( "resource.id" );
		ResourceInfo newInfo = (ResourceInfo)params_table.get( "resource.info" );

		// Fetched before the change, so that listeners can receive both the old and the new info.
		ResourceInfo oldInfo = _privServer.getResourceInfo( null, resourceId );

		ObjectId folderId = null;
		try
		{
			folderId = ProjectManager.getParentId( resourceId );
		}
		catch ( ResioXcp xcp )
		{
			// Code 39 ends the call without changing anything, as in deleteFolder.
			if ( xcp.getCode() == 39 )
			{
				return;
			}
		}

		// Changing a folder's info needs the same right as deleting it. Other resources need write
		// permission on the parent.
		if ( oldInfo.getResourceMIMETypeRef().getMajorType().equals( "x-nlk-project" ) )
		{
			checkDeleteFolderPermission( 
				addToAccountsPasswordsList( userId, password, accountsAndPasswordsList ),
				folderId, resourceId );
		}
		else
		{
			Principal p = NewCmapACLManager.checkPermission( 
				 addToAccountsPasswordsList( userId, password, accountsAndPasswordsList ), 
				 "add_modify_delete_resources", folderId );
			log( "Resource::setResourceInfo: checkPermission (MODIFY_DELETE_RESOURCES_PERMISSION) returned principal "
				+ p, clientIdStr );
		}

		// After the info is stored, the parent's TOC is marked. The old and new infos are placed
		// under the src/dst keys of params_table, the same key names copyResource and moveResource
		// read, before listeners are notified.
		_privServer.setResourceInfo( folderId, resourceId, newInfo );
		ObjectId parentId = ProjectManager.getParentId( resourceId );
		ProjectManager.markFolderForRecache( parentId, "Resource::setResourceInfo: " );
		params_table.put( "src.resource.info", oldInfo );
		params_table.put( "dst.resource.info", newInfo );
		_privServer.notifyServiceResourceInfoChanged( parentId, resourceId, params_table );
	}

	public void writePart( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		// Permissions are checked when the token is obtained in beginWritingResource or
		// beginReplacingResource, not here. The data object goes to WriteManager untyped.
		WriteManager.writePart( (WriteToken)params_table.get( "write.token" ),
			(String)params_table.get( "part.name" ),
			(String)params_table.get( "mime.typeStr" ),
			params_table.get( "data" ) );
	}

	public Hashtable getResourceParts( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		ObjectId resourceId = (ObjectId)params_table.get( "resource.id" );
		// Returns the server's parts table for the resource id.
		return _privServer.getResourceParts( resourceId );
	}

	public EffectivePermissions getEffectivePermissions( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId folderId = (ObjectId)params_table.get( "folder.id" );

		// Same LDAP-only refusal with code 58 as getProjectAclInfo, made before any credential
		// check.
		int developerClientVersion = getClientVersion( params_table );
		if (    ( developerClientVersion < LDAP_VERSION_1 )
			 && Authentication.onlyModeSupported( Authentication.AUTHENTICATION_LDAP ) )
		{
			throw new ResioXcp( 58, "7" );
		}

		ProjectAclInfo projectAcl_info = (ProjectAclInfo)params_table.get( "project.acl.info" );
		accountsAndPasswordsList = addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList );
		// Administrator rights are required. The proposed ACL info goes to the server with the
		// merged credentials, and the result's ACL info is cleansed for the client's version
		// before it is returned.
		NewCmapACLManager.checkAdministrator( accountsAndPasswordsList, folderId );

		EffectivePermissions effectivePermissions = 
			_privServer.getEffectivePermissions( accountsAndPasswordsList, folderId, projectAcl_info );
		effectivePermissions._projectAclInfo.cleansePermissionsKeys( developerClientVersion );
		return effectivePermissions;
	}

	public EffectivePermissions getEffectivePermissionsForNewFolder( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		ObjectId folderId = (ObjectId)params_table.get( "folder.id" );
		ProjectAclInfo projectAcl_info = (ProjectAclInfo)params_table.get( "project.acl.info" );

		accountsAndPasswordsList = addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList );
		// For a folder that does not exist yet, only "add_folder" on the parent is needed, and no
		// version handling is applied.
		NewCmapACLManager.checkPermission( accountsAndPasswordsList, "add_folder", folderId );
		return _privServer.getEffectivePermissionsForNewFolder( accountsAndPasswordsList, folderId, projectAcl_info );
	}

	public Principal getPrincipal( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		String userFriendlyName = (String)params_table.get( "user.friendly.name" );

		// Credentials are tried newest first. Code 55 moves on while more remain, so the last
		// credential's denial, or any other error, reaches the caller. The throw after the loop
		// runs only when the list is empty.
		Enumeration en = addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ).elements();
		while ( en.hasMoreElements() )
		{
			Vector cred = (Vector)en.nextElement();
			String credAccount = (String)cred.elementAt( 0 );
			String credPassword = (String)cred.elementAt( 1 );
			try
			{
				return Authentication.getPrincipal( userFriendlyName, credAccount, credPassword );
			}
			catch ( ResioXcp xcp )
			{
				// try the next credentials on access denied.
				if ( ( xcp.getCode() == 55 ) && en.hasMoreElements() )
				{
					continue;
				}
				throw xcp;
			}
		}
		throw new ResioXcp( 55, new AccessDeniedXcp() );
	}

	public Principal authenticateUser( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		// Unlike most handlers, the account and password come from params_table, not from the
		// request.
		String accountId = (String)params_table.get( "account" );
		String password = (String)params_table.get( "password" );
		Boolean checkCachedAccounts = (Boolean)params_table.get( "checkCachedAccounts" );
		Boolean checkOnlyMatchingAccounts = (Boolean)params_table.get( "checkOnlyMatchingAccounts" );

		if ( checkOnlyMatchingAccounts == null )
		{
			checkOnlyMatchingAccounts = new Boolean( false );
		}
		// checkCachedAccounts set to false drops the cached list, so only the supplied pair is
		// tried. Absent or true keeps the cached list.
		if ( ( checkCachedAccounts != null ) && !checkCachedAccounts.booleanValue() )
		{
			accountsAndPasswordsList = new Vector();
		}

		for ( Vector cred : (Vector<Vector>)addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ) )
		{
			String credAccount = (String)cred.elementAt( 0 );
			String credPassword = (String)cred.elementAt( 1 );
			// guest/guest is never authenticated, and with checkOnlyMatchingAccounts only entries
			// for the supplied account are tried. Code 55 skips to the next entry, any other code
			// is thrown, and if nothing succeeds the result is code 57. Example:
			// [[alice,x],[guest,guest]] plus (bob,y) tries bob/y, then alice/x, skips guest, then
			// throws 57.
			if (    ( credAccount.equals( "guest" ) && credPassword.equals( "guest" ) )
				 || ( checkOnlyMatchingAccounts.booleanValue() && !accountId.equals( credAccount ) ) )
			{
				continue;
			}
			try
			{
				return Authentication.authenticateUser( credAccount, credPassword );
			}
			catch ( ResioXcp xcp )
			{
				if ( xcp.getCode() != 55 )
				{
					throw xcp;
				}
			}
		}
		throw new ResioXcp( 57, "invalid credentials" );
	}

	public Principal createUser( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		String userPassword = (String)params_table.get( "userPassword" );
		String firstName = (String)params_table.get( "firstName" );
		String lastName = (String)params_table.get( "lastName" );
		String email = (String)params_table.get( "email" );
		String organization = (String)params_table.get( "organization" );
		// The account id is a random UUID string, not chosen by the client; the other fields come
		// from the parameters.
		return Authentication.createUser( UUID.randomUUID().toString(), userPassword,
			firstName, lastName, email, organization );
	}

	public void confirmUserEmail( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)params_table.get( "account" );

		Enumeration en = addToAccountsPasswordsList( accountId, (String)params_table.get( "password" ),
			accountsAndPasswordsList ).elements();
		while ( en.hasMoreElements() )
		{
			Vector cred = (Vector)en.nextElement();
			String credAccount = (String)cred.elementAt( 0 );
			String credPassword = (String)cred.elementAt( 1 );
			// Only entries for the given account, other than guest/guest, are tried, each with its
			// own password. Code 55 continues while entries remain. If every entry is skipped or
			// the list is empty, the loop ends in the code 55 throw below.
			if (    ( credAccount.equals( "guest" ) && credPassword.equals( "guest" ) )
				 || !credAccount.equals( accountId ) )
			{
				continue;
			}
			try
			{
				Authentication.confirmUserEmail( accountId, credPassword );
				return;
			}
			catch ( ResioXcp xcp )
			{
				if ( ( xcp.getCode() == 55 ) && en.hasMoreElements() )
				{
					continue;
				}
				throw xcp;
			}
		}
		throw new ResioXcp( 55, new AccessDeniedXcp() );
	}

	public Principal modifyUser( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)params_table.get( "account" );
		String password = (String)params_table.get( "password" );
		String firstName = (String)params_table.get( "firstName" );
		String lastName = (String)params_table.get( "lastName" );
		String email = (String)params_table.get( "email" );
		String organization = (String)params_table.get( "organization" );

		// Same credential loop as confirmUserEmail: only entries matching the account, guest/guest
		// skipped, code 55 tried against the next entry.
		Enumeration en = addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ).elements();
		while ( en.hasMoreElements() )
		{
			Vector cred = (Vector)en.nextElement();
			String credAccount = (String)cred.elementAt( 0 );
			String credPassword = (String)cred.elementAt( 1 );
			if (    ( credAccount.equals( "guest" ) && credPassword.equals( "guest" ) )
				 || !credAccount.equals( accountId ) )
			{
				continue;
			}
			try
			{
				return Authentication.modifyUser( accountId, credPassword, firstName, lastName, email, organization );
			}
			catch ( ResioXcp xcp )
			{
				if ( ( xcp.getCode() == 55 ) && en.hasMoreElements() )
				{
					continue;
				}
				throw xcp;
			}
		}
		throw new ResioXcp( 55, new AccessDeniedXcp() );
	}

	public void changeUserPassword( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		// Goes straight to Authentication with the account, current password and new password from
		// the parameters. Cached credentials are not used.
		Authentication.changeUserPassword( (String)params_table.get( "account" ),
			(String)params_table.get( "password" ),
			(String)params_table.get( "newPassword" ) );
	}

	public Vector getPrincipals( ServiceRequest svcReq, Hashtable params_table )
		throws ResioXcp
	{
		Vector accountsAndPasswordsList = (Vector)svcReq.get( "accounts.list" );
		String accountId = (String)svcReq.get( "user.id" );
		String password = (String)svcReq.get( "password" );
		SearchFilter filter = (SearchFilter)params_table.get( "search.filter" );

		Enumeration en = addToAccountsPasswordsList( accountId, password, accountsAndPasswordsList ).elements();
		while ( en.hasMoreElements() )
		{
			Vector cred = (Vector)en.nextElement();
			String credAccount = (String)cred.elementAt( 0 );
			String credPassword = (String)cred.elementAt( 1 );
			try
			{
				Enumeration principals = Authentication.getPrincipals( filter, credAccount, credPassword );
				// A guest/guest search that finds nothing moves on to the next credential; a guest
				// search with results is answered.
				if (    credAccount.equals( "guest" ) && credPassword.equals( "guest" )
					 && !principals.hasMoreElements() )
				{
					continue;
				}
				// The enumeration is copied into a Vector so that the reply is Serializable.
				Vector result = new Vector();
				while ( principals.hasMoreElements() )
				{
					result.addElement( (Principal)principals.nextElement() );
				}
				return result;
			}
			catch ( ResioXcp xcp )
			{
				if ( ( xcp.getCode() == 55 ) && en.hasMoreElements() )
				{
					continue;
				}
				throw xcp;
			}
		}
		throw new ResioXcp( 55, new AccessDeniedXcp() );
	}

	public SearchFilterInfo getSearchFilterInfo()
	{
		return Authentication.getSearchFilterInfo();
	}

	private ResioXcp convertToResio( Throwable e )
	{
		// Used by setUserHomeFolder to rethrow ProjectManager errors as ResioXcp.
		return ResioXcp.convertToResio( e );
	}

	/**
		Creates an edit lock for the resource, or takes over an existing lock
		whose client has timed out.
	*/
	private LockToken createLock( ObjectId serverId, ObjectId resourceId, LockInfo lockInfo )
		throws ResourceAlreadyLockedXcp
	{
		String fName = "Resource::createLock: ";
		String clientIdStr = SharedInfo.getRequester();
		log( fName, clientIdStr );

		// lockInfo must not be null, because its client id is read first.
		ObjectId newClientId = lockInfo.getClientId();
		LockToken lockToken = _resourceLockManager.getLock( serverId, resourceId );
		String resourceStr = "resourceId " + resourceId
							  + " pathname " + ProjectManager.findPathnameNoXcp( resourceId );

		if ( lockToken != null )
		{
			log( fName + "An EditLock already exists for " + resourceStr, clientIdStr );
			ObjectId oldClientId = lockToken.getLockInfo().getClientId();
			// A holder that has not timed out keeps the lock, and the caller gets
			// ResourceAlreadyLockedXcp with the holder's LockInfo. A timed-out holder's token is
			// transferred to the new client, and lockInfo contributes only the client id.
			if ( !_resourceLockManager.timedOut( oldClientId ) )
			{
				log( fName + "And the old client " + oldClientId
					+ " has not expired (so he retains the EditLock).", clientIdStr );
				log( fName + "Throwing a ResourceAlreadyLockedXcp back to newClientId " + newClientId, clientIdStr );
				throw new ResourceAlreadyLockedXcp( resourceId.toString(), lockToken.getLockInfo() );
			}
			log( fName + "But the old client " + oldClientId + " has expired.", clientIdStr );
			log( fName + "Transferring the EditLock from old clientId " + oldClientId
				+ " to newClientId " + newClientId, clientIdStr );
			_resourceLockManager.transferLock( lockToken, newClientId );
		}
		else
		{
			log( fName + "Must create an EditLock for " + resourceStr, clientIdStr );
			try
			{
				// DuplicateElementXcp means the manager already holds a lock for this resource
				// although getLock returned none. It is reported to the caller the same way as an
				// existing lock.
				lockToken = _resourceLockManager.createLock( serverId, resourceId, lockInfo );
			}
			catch ( DuplicateElementXcp xcp )
			{
				log( fName + "UNEXPECTED ERROR: Failed to create the EditLock for " + resourceStr + " due to " + xcp
					+ " so throwing ResourceAlreadyLockedXcp", clientIdStr );
				LockToken existingLock = _resourceLockManager.getLock( serverId, resourceId );
				throw new ResourceAlreadyLockedXcp( resourceId.toString(), existingLock.getLockInfo() );
			}
		}

		log( fName + "Setting the access time for newClientId '" + newClientId + "'", clientIdStr );
		// The lock info receives a clone of the current ResourceInfo, whose modification time the
		// log lines print. Any failure here is only logged, and the lock is still returned.
		if ( lockToken.getLockInfo() != null )
		{
			try
			{
				ResourceInfo resourceInfo = _privServer.getResourceInfo( null, resourceId );
				if ( resourceInfo != null )
				{
					try
					{
						ResourceInfo infoCopy = (ResourceInfo)resourceInfo.clone();
						lockToken.getLockInfo().setResourceInfo( infoCopy );
						log( fName + "Updated the LockInfo's resourceInfo.", clientIdStr );
						log( fName + "ri.getTimeModifiedRef    == " + resourceInfo.getTimeResourceModifiedRef(), clientIdStr );
						log( fName + "clone.getTimeModifiedRef == " + infoCopy.getTimeResourceModifiedRef(), clientIdStr );
					}
					catch ( CloneNotSupportedException e )
					{
						log( fName + "ERROR: failed to clone the ResourceInfo returned by _privServer.getResourceInfo for "
							+ resourceStr, clientIdStr );
						e.printStackTrace();
					}
				}
				else
				{
					log( fName + "ERROR: _privServer.getResourceInfo returned null for " + resourceStr, clientIdStr );
				}
			}
			catch ( ResioXcp xcp )
			{
				xcp.printStackTrace();
				log( fName + "ERROR: _privServer.getResourceInfo failed for " + resourceStr, clientIdStr );
			}
		}

		if ( lockToken != null )
		{
			log( fName + "returning LockToken " + lockToken + " for " + resourceStr, clientIdStr );
		}
		else
		{
			log( fName + "ERROR???? returning a null LockToken for " + resourceStr + " !!!!!", clientIdStr );
		}
		return lockToken;
	}

	private LockToken createRestrictedLock( ObjectId serverId, ObjectId resourceId, LockInfo lockInfo )
		throws ResourceAlreadyLockedXcp
	{
		SharedInfo.getRequester();
		LockToken lockToken = createLock( serverId, resourceId, lockInfo );
		// Reached only after createLock succeeded, including a takeover from a timed-out holder,
		// which also becomes restricted here.
		lockToken.setRestricted();
		return lockToken;
	}

	private void addResourceInfo( ObjectId folderId, ResourceInfo resourceInfo )
		throws ResioXcp
	{
		// Null arguments are rejected before ProjectManager adds the info to the folder.
		if ( folderId == null )
		{
			throw new NullPointerException( "folderId" );
		}
		if ( resourceInfo == null )
		{
			throw new NullPointerException( "resourceInfo" );
		}
		ProjectManager.addResourceInfoToFolder( folderId, resourceInfo );
	}

	private void debugPrintln( String message, String clientId )
	{
		if ( _debug )
		{
			log( message, clientId );
		}
	}

	public static boolean resourceFileExists( WriteToken writeToken )
	{
		// A write token without a resource id yields false; otherwise ProjectManager decides.
		ObjectId resourceId = WriteManager.getResourceId( writeToken );
		if ( resourceId == null )
		{
			return false;
		}

		return ProjectManager.resourceFileExists( resourceId );
	}

	/**
	 * Static and synchronized because _dateFormatter is shared and SimpleDateFormat is not
	 * thread-safe. Each call prints one line, "[time] requester message to service: name, command:
	 * cmd", with null parts left out. Failures are only printed.
	 */
	public static synchronized void log( String message, String serviceName, String command, String requester )
	{
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( "[" );
			buffer.append( _dateFormatter.format( new Date() ) );
			buffer.append( "] " );
			if ( requester != null )
			{
				buffer.append( requester ).append( " " );
			}
			buffer.append( message );
			if ( serviceName != null )
			{
				buffer.append( " to service: " ).append( serviceName );
			}
			if ( command != null )
			{
				buffer.append( ", command: " ).append( command );
			}
			System.out.println( buffer );
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}

	public static void log( String message, String requester )
	{
		// Shorthand without service name or command.
		log( message, null, null, requester );
	}

	public static boolean isChildOfRoot( ObjectId folderId )
	{
		try
		{
			// True only when the parent is the root folder. The root itself, whose parent is null,
			// and failed lookups give false.
			ObjectId parentId = ProjectManager.getParentId( folderId );
			return ( parentId != null ) && parentId.equals( _privServer.getRootFolderId() );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean initService()
	{
		// Must run before any handler or static helper, since they all reach the server through
		// _privServer. The lock manager comes from the same server.
		_privServer = PrivServer.getPrivServer();
		_resourceLockManager = _privServer.getResourceLockManager();
		return true;
	}

	@Override
	public void restartService()
	{
	}


	@Override
	public boolean okToStopService()
	{
		return false;
	}

	@Override
	public void handleRequest( CommHelper commHelper, boolean fromRemoteContext )
	{
	}

	@Override
	public Hashtable getAttributes()
	{
		return null;
	}

	@Override
	public String getServiceType()
	{
		return "cmapV3";
	}

	/**
	 * Static, so static helpers such as createFolder and checkCreateFolderPermission share the
	 * server set by whichever instance last ran initService.
	 */
	protected static PrivServer _privServer;
	/**
	 * Per-instance lock manager, read by createLock and pollForMessages.
	 */
	protected ResourceLockManager _resourceLockManager;

	/**
	 * Evaluated once per instance at construction. True only when app settings exist and contain a
	 * "client.id" entry.
	 */
	private boolean _clientIdKeyExists = ( PrivServer.getAppSettings() != null ) && 
		( PrivServer.getAppSettings().get( "client.id" ) != null );

	/**
	 * Gates debugPrintln; false by default.
	 */
	private boolean _debug = false;

	/**
	 * Shared timestamp formatter (day, short month name, year, then time). Only the synchronized
	 * log method uses it.
	 */
	public static final SimpleDateFormat _dateFormatter
		= new SimpleDateFormat( "dd/MMM/yyyy:HH:mm:ss" );



	// constants
	public static final String SERVICE_NAME = "Resource";
	/**
	 * The function names below are what handleHashtable matches against the "function.name" entry.
	 */
	public static final String CREATE_RESOURCE_AND_GET_LOCK = "CreateResourceAndGetLock";

	public static final String GET_EDIT_LOCK = "GetEditLock";
	public static final String GET_RESOURCE_LOCK = "GetResourceLock";

	public static final String RELEASE_RESOURCE_LOCK = "ReleaseResourceLock";

	public static final String GET_RESOURCE_READER    = "GetResourceReader";
	public static final String POLL_FOR_MESSAGES 	  = "PollForMessages";
	public static final String TRANSFER_RESOURCE_LOCK = "TransferResourceLock";
	public static final String REMOVE_RESOURCE 		  = "RemoveResource";
	public static final String GET_ROOT_RESOURCE_INFO = "getRootResourceInfo";
	public static final String GET_ROOT_FOLDER_ID = "getRootFolderId";
	public static final String GET_ROOT_FOLDER_TOC = "getRootFolderTOC";
	public static final String GET_FOLDER_TOC = "getFolderTOC";
	public static final String CREATE_FOLDER = "createFolder";
	public static final String RENAME_FOLDER = "renameFolder";
	public static final String DELETE_FOLDER = "deleteFolder";
	public static final String GET_PROJECT_ACL = "getProjectACL";
	public static final String SET_PROJECT_ACL = "setProjectACL";
	public static final String SET_PROJECT_ACL_INFO = "setProjectAclInfo";
	public static final String GET_PROJECT_ACL_INFO = "getProjectAclInfo";
	public static final String COPY_RESOURCE = "copyResource";
	public static final String MOVE_RESOURCE = "moveResource";
	public static final String DELETE_RESOURCE_FROM_FOLDER = "deleteResourceFromFolder";
	public static final String GET_RESOURCE_INFO = "getResourceInfo";
	public static final String SET_RESOURCE_INFO = "setResourceInfo";
	public static final String WRITE_RESOURCE_BYTES = "writeResourceBytes";
	public static final String READ_RESOURCE_BYTES = "readResourceBytes";
	public static final String RELEASE_RESOURCE_TOKEN = "releaseResourceToken";
	public static final String GET_RESOURCE_LENGTH = "getResourceLength";
	public static final String GET_RESOURCE_INFO_PATH_TO_RESOURCE =  "getResourceInfoPathToResource";
	public static final String BEGIN_WRITING_RESOURCE = "BeginWritingResource";
	public static final String BEGIN_REPLACING_RESOURCE = "beginReplacingResource";
	public static final String WRITE_PART = "writePart";
	public static final String DONE_WRITING_RESOURCE = "doneWritingResource";
	public static final String DONE_REPLACING_RESOURCE = "doneReplacingResource";
	public static final String GET_RESOURCE_PARTS = "getResourceParts";
	public static final String GET_DEFAULT_PROJECT_ACL_INFO = "getDefaultProjectAclInfo";
	public static final String GET_EFFECTIVE_PERMISSIONS = "getEffectivePermissions";
	public static final String GET_EFFECTIVE_PERMISSIONS_FOR_NEW_FOLDER = "getEffectivePermissionsForNewFolder";
	public static final String GET_PRINCIPAL = "getPrincipal";
	public static final String GET_PRINCIPALS = "getPrincipals";
	public static final String GET_SEARCH_FILTER_INFO = "getSearchFilterInfo";
	public static final String AUTHENTICATE_USER = "authenticateUser";
	public static final String REQUEST_PASSWORDS_VIA_EMAIL = "request.passwords.via.email";


	public static final String WRITE_RESOURCE_PART = "WriteResourcePart";

	public static final String END_WRITING_RESOURCE = "EndWritingResource";

	public static final String GET_METADATA = "getMetaData";

	public static final String CREATE_CLOUD_FOLDER
		= "create.cloud.folder";
	public static final String CREATE_DEFAULT_USER_HOME_FOLDER 	= "create.default.user.home.folder";
	public static final String UNSET_USER_HOME_FOLDER 			= "unset.user.home.folder";
	public static final String SET_USER_HOME_FOLDER       = "set.user.home.folder";
	public static final String GET_USER_HOME_FOLDER_PATH  = "get.user.home.folder.path";
	public static final String GET_SERVER_DEFAULT_HOME_FOLDERS_DIRECTORY_ID = "get.server.default.home.folders.directory.id";


	public static final ObjectId EXTERNAL_FOLDER_ID = new ObjectId( "external-folder" );


	/**
	 * Client versions below this value (5) trigger the refusals and key cleansing in
	 * getProjectAclInfo, getDefaultProjectAclInfo and getEffectivePermissions.
	 */
	public static final int 
			LDAP_VERSION_1 = 5
		;





	public static final String CREATE_USER = "createUser";
	public static final String MODIFY_USER = "modifyUser";
	public static final String CHANGE_USER_PASSWORD = "changeUserPassword";
	public static final String CONFIRM_USER_EMAIL = "confirmUserEmail";


	/**
	 * The key and values read by getOperationType; OPERATION_TYPE_UNKNOWN is its fallback.
	 */
	public static final String OPERATION_TYPE_KEY = "operation.type";
	public static final String OPERATION_TYPE_COPY = "operation.copy";
	public static final String OPERATION_TYPE_MOVE = "operation.move";
	public static final String OPERATION_TYPE_UNKNOWN = "operation.unknown";
	public static final String OPERATION_TYPE_INPLACE = "operation.inplace";



}
