package com.ralvatro.alinuxtools;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import com.ralvatro.alinuxtools.presenter.MainActivity;

/**Represents a Thread that will process the information of the tcp, tcp6 and udp connections
 * info extracted from files in /proc/net/(tcp,tcp6,udp)
 * Process info extracted from the command lsof
 * */
public class ThreadNetwork  extends Thread{
	
	MainActivity activity;
	Handler mHandler;
	Context context;
	Alert alert;
	String STDOUT_LSOF;
	List<Connection> conectionsTcp4=new ArrayList<Connection>();
	List<Connection> conectionsTcp6=new ArrayList<Connection>();
	List<Connection> conectionsUdp=new ArrayList<Connection>();
	int mode;//different modes of execution for different scenarios inside an activity
	
	public ThreadNetwork(MainActivity activity,Handler handler,Context context){
		super();
		this.activity=activity;
		this.mHandler=handler;
		this.context=context;
		alert=new Alert(activity,context);
		
	}
	
	/**
	 * This constructor does not create an Alert, so alert stays null. mode is set only here and is
	 * 0 otherwise.
	 */
	public ThreadNetwork(MainActivity activity,Handler handler,Context context,int mode){
		super();
		this.activity=activity;
		this.mHandler=handler;
		this.context=context;
		this.mode=mode;
		
	}
	
	public void run(){
		
		getAllConections();
	}

	/**To get all the connections from files inside /proc/net/*/
	private void getAllConections(){
		//append busybox to lsof command
		String exec=activity.getFilesDir()+"/busybox lsof | "+activity.getFilesDir()+"/busybox grep socket";
		try{
			// A failure here leaves STDOUT_LSOF null. The /proc parsing below still runs, but with
			// no process names.
			STDOUT_LSOF=Shell.sudo(exec);
		}
		catch(Exception e){
			
		}
		//get connections tcp4
		conectionsTcp4=getConections("tcp");
		//get connections tcp6
		conectionsTcp6=getConections("tcp6");
		//get connections udp
		conectionsUdp=getConections("udp");
		
		//pass data of each connection to linear layouts and send message to the handler
		getAllData();
	}
	
	/**To fill list of linear layouts with content coming from connections netstat files, then call thread to update ui*/
	private void getAllData(){
		//update tcp and udp ports listening, port num | Process openning this socket
		activity.firstNetworkViews=new ArrayList();
		// One list collects LISTEN sockets from all three protocols, in the order tcp, udp, tcp6.
		getAllLayoutListenPorts(conectionsTcp4,activity.firstNetworkViews);
		getAllLayoutListenPorts(conectionsUdp,activity.firstNetworkViews);
		getAllLayoutListenPorts(conectionsTcp6,activity.firstNetworkViews);
		activity.secondNetworkViews=getAllLayoutConnections("tcp",conectionsTcp4);
		activity.thirdNetworkViews=getAllLayoutConnections("udp",conectionsUdp);
		activity.fourthNetworkViews=getAllLayoutConnections("tcp6",conectionsTcp6);
		
		//send message to thread to update all panels of ui that is showing information of network interface tcp/udp connections
		sendMessageInt(Constants.HANDLE_REFRESH_NETWORK);
		
		
	}
	/**Get all connections from /proc/net/* according to protocol*/
	private List<Connection> getConections(String protocol){
		String stdoutTcp,line,exec="cat /proc/net/"+protocol;
		Connection connection;
		List<Connection> listConection=new ArrayList();
		try{
			
			// Empty or null output makes the result an empty list.
			stdoutTcp=Shell.exec(exec);
			if(stdoutTcp!=null && !stdoutTcp.equals("")){
				line=stdoutTcp.substring(0,stdoutTcp.indexOf("\n"));//1st line contains names of the fields
				//Loop through all lines connections ignore 1st line headers
				while(line!=null && !line.equals("")){
					
					// The header row is recognised by its "local_address" field name and skipped
					// without being parsed.
					if(line.contains("local_address")){
						stdoutTcp=stdoutTcp.substring(stdoutTcp.indexOf("\n")+1);//skip header
						if(stdoutTcp.contains("\n")){
							line=stdoutTcp.substring(0, stdoutTcp.indexOf("\n"));
						}
						else
						{
							// The last line has no trailing newline, so the whole remainder is the
							// line.
							line=stdoutTcp.substring(0);//reached the end
						}
							
						continue;	
					}
					line=line.trim();
			            //get object connection to identify each connection
						connection=parseProcConnections(line);
						//set protocol of this connection
						connection.setProtocol(protocol);
						listConection.add(connection);
					
					//next token
					int finalStdout=stdoutTcp.indexOf("\n");
					//this is the end
					if(finalStdout==-1){
						break;
					}
					stdoutTcp=stdoutTcp.substring(finalStdout+1);
					 line = stdoutTcp.substring(0, stdoutTcp.indexOf("\n"));
				
				}
				
			}
			else
			{
				listConection=new ArrayList();
			}
		}
		catch(Exception e){
			//keep the connections parsed so far
			Log.d("ThreadNetwork","GetConectionsTcp:"+e);
		}
		//Return list of connections retrieved
		return listConection;
		
	}
	/**Used to parse the line that represents a connection listed inside /proc/net/tcp[udp..]*/
	private Connection parseProcConnections(String lineConnection){
		
		Connection conn=null;
		StringTokenizer stringTokenizer=new StringTokenizer(lineConnection);
		//the format of tcp fields is the next one
		//tk1=sl,tk2=ipaddpsrc,tk3=ipaddpddest,tk4=status,tk5=conqueue/sendqueue,tk6=tralen=timeleft,tk7=retrs,tk8=uid,tk9=timeout,tk10=inode
		//the inode is the key feature for mapping the sockets to their process through the lsof output
		//init connection object that will retrieve the connection for further process
		try{
			// Token 1 is the slot number "sl", which is not used.
			stringTokenizer.nextToken();
			String ipaddPortSrc=stringTokenizer.nextToken();
			String ipSrc=getFormatIp(ipaddPortSrc);
			String portSrc=getPortFromHex(ipaddPortSrc);
			//next ipdst
			String ipaddPortDst=stringTokenizer.nextToken();
			String ipDst=getFormatIp(ipaddPortDst);
			String portDst=getPortFromHex(ipaddPortDst);
			//status
			String tokenStatus=stringTokenizer.nextToken();
			String status=getDescStatus(tokenStatus);
			//trx_queue:rx_queue
			stringTokenizer.nextToken();
			//tr:when
			stringTokenizer.nextToken();
			//retrnsmt
			stringTokenizer.nextToken();
			//uid
			String uid=stringTokenizer.nextToken();
			//timeout
			stringTokenizer.nextToken();
			//inode
			String socket=stringTokenizer.nextToken();
			// The Connection is built only if all ten tokens were read. A short or unparsable line
			// returns null.
			conn=new Connection();
			conn.setIp_addr_src(ipSrc);
			conn.setIp_addr_dst(ipDst);
			conn.setPort_src(portSrc);
			conn.setPort_dst(portDst);
			conn.setUid(uid);
			conn.setState(status);
			conn.setSocket(socket);
			// The app name depends on STDOUT_LSOF, so getAllConections must fill it before any
			// parsing.
			conn.setName_app(getProcName(socket));
			
		}
		catch(Exception e){
			//return object problem
			Log.d("ThreadNetwork","parseProcConnections:"+e);
		}
		return conn;
		
		
	}
	
	private String getFormatIp(String ipAddrPort){
		
		String ipNumber="";
		String separator=".";
		String subAddr=null;
		String result=null;
		
		try{
			//check if is ipv4 or ipv6
			subAddr=ipAddrPort.substring(0,(ipAddrPort.indexOf(":")));
			
			// An IPv4 address is 8 hex digits and an IPv6 address is 32, so anything longer than 9
			// is treated as IPv6.
			if(subAddr.length()>9){
				//version 6: four 8-digit words, each with its bytes reversed as in IPv4, shown as
				//eight hex groups of two bytes
				for(int k=8;k<=32;k+=8){
					ipNumber=ipNumber+subAddr.substring(k-2,k)+subAddr.substring(k-4,k-2)+":"
							+subAddr.substring(k-6,k-4)+subAddr.substring(k-8,k-6)+":";
				}
				return ipNumber.substring(0,(ipNumber.length()-1));
			}
			
			//glue info formatting IP address
			//processing ip address from bytes hex
			for(int k=subAddr.length();k>0;k-=2){
				Long longIp=Long.parseLong(subAddr.substring(k-2, k),16);
				ipNumber=ipNumber+longIp;
				ipNumber=ipNumber+separator;
			}
			result=ipNumber.substring(0,(ipNumber.length()-1));
		}catch(Exception ex){
			ex.getMessage();
		}
		return result;
	}
	
	private String getPortFromHex(String ipAddrPort){
	   String result=null;
	   try{
		 
		   int doubleDot=ipAddrPort.indexOf(":");
		   String portStr=ipAddrPort.substring(doubleDot+1);
		   // The port is the hex text after the colon, so "0050" becomes "80". It returns null if
		   // there is no colon or the text is not hex.
		   Long port=Long.parseLong(portStr,16);
		   result=""+port;
	   }catch(Exception ex){
		   ex.getMessage();
	   }
	   return result;
		
	}
	
	private String getDescStatus(String status){
		
		//Loop through the map to get desc of status
		try{
			// STATUS_CODES and STATUS_DESC are parallel arrays. A code that is not listed returns
			// null.
			for(int k=0;k<Connection.STATUS_CODES.length;k++){
				//i have the status now get
				if(status.trim().equals(Connection.STATUS_CODES[k]))
					return Connection.STATUS_DESC[k];
			}
		}catch(Exception ex){
			ex.getMessage();
		}
		return null;
	}
	
	/**To fill the list with a linear layout for each listening connection*/
	public void getAllLayoutListenPorts(List<Connection> connectionList,List linearsListenPorts){
		

		//start layout for each connection
		for(int i=0;i<connectionList.size();i++){
			try{
		
			// A null state throws here. The catch below skips only that connection.
			if(connectionList.get(i).getState().equals("LISTEN")){
				
			//start layout for each connection
			LinearLayout layoutListenPort=new LinearLayout(activity);
			
			TextView textViewSrcpIpadd=new TextView(activity);
			textViewSrcpIpadd.setText(connectionList.get(i).getProtocol()+"  "+connectionList.get(i).getIp_addr_src()+
					"-->Port:"+connectionList.get(i).getPort_src()+"-->"+connectionList.get(i).getName_app());
			
			//set color and size
			textViewSrcpIpadd.setTextColor(Color.parseColor("#BAF6FF"));
			// Sizing follows the activity's resolution flags. A density of exactly 1.5 overrides
			// both normal-resolution branches.
			if(activity.xhdpiLayout){
				textViewSrcpIpadd.setTextSize(12);
				textViewSrcpIpadd.setPadding(20, 20, 20, 20);
			}
			else
			{
				if(activity.hdpiLayout && activity.getDpiMetrics()!=1.5){
					textViewSrcpIpadd.setTextSize(20);
					textViewSrcpIpadd.setPadding(10, 0, 0, 0);
				}
				if(activity.mdpiLayout && activity.getDpiMetrics()!=1.5){
					textViewSrcpIpadd.setTextSize(15);
					textViewSrcpIpadd.setPadding(10, 0, 0, 0);
				}
				if(activity.getDpiMetrics()==1.5){
					textViewSrcpIpadd.setTextSize(15);
					textViewSrcpIpadd.setPadding(15, 15, 15, 15);
				}
			}
			
		//To assign handler of click to the linear layout created
			
			layoutListenPort.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					//no action on click
				}
			});
			
		textViewSrcpIpadd.setSingleLine(true);
		textViewSrcpIpadd.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 repeats the marquee indefinitely. The marquee needs single line and focus,
		// which are set around it.
		textViewSrcpIpadd.setMarqueeRepeatLimit(-1);
		textViewSrcpIpadd.setHorizontalScrollBarEnabled(true); 
		textViewSrcpIpadd.setFocusable(true); 
		textViewSrcpIpadd.setFocusableInTouchMode(true); 
		textViewSrcpIpadd.setHorizontallyScrolling(true); 
		textViewSrcpIpadd.setMovementMethod(new ScrollingMovementMethod());
			
		//Set appearance of selector to this listlayout
		 layoutListenPort.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorandroid));
		 	//add text view to linear layout
			layoutListenPort.addView(textViewSrcpIpadd);
			//add linear layout to list so that we can retrieve it after
			linearsListenPorts.add(layoutListenPort);
			
			}

		}
		catch(Exception e){Log.d("ThreadProcessUtils---->getLayoutProcessList","Exception: "+e.toString());}
	  }//end for
		
	
		
	}
	
	/**To get a list of the connections according to protocol specified*/
	public List getAllLayoutConnections(String protocol,List<Connection> connectionsReal){
		Connection conn;
		LinearLayout layoutConnection;
		int k;
		TextView textViewConnection;
		List listConnections=new ArrayList();
		// Iteration runs over a copy, so the caller's list is only read.
		List<Connection> connections=new ArrayList<Connection>(connectionsReal);
		//start layout for each connection
		
		Log.d("linuxTools","Debug ThreadNetwork BEGIN-->"+"Connections size: "+connectionsReal.size());
		// The error value marks the last step reached and is logged when an exception aborts one
		// connection.
		int error=0;
		for(k=0;k<connections.size();k++){
			
		try{
			error=0;
			conn=connections.get(k);
			
			String protocolo=conn.getProtocol();
			String estado=conn.getState();
			error=1;
			if(protocolo==null){
				conn.setProtocol("UNKNOWN");
			}
			
			if(estado==null){
				conn.setState("UNKNOWN");
			}
			
			if(protocol==null){
				protocol="";
			}
			
			error=2;
			
			//Filter by protocol connections
			if(protocolo.equals(protocol)){
				
				//Put here filter to ignore listen sockets
				 try{
					error=3;
					 if(estado.equals("LISTEN")){
					
						error=4;
						continue;
					
					}
				}catch(Exception ex){
					
					Log.d("AlinuxTools--->Error-GETTING STATUS CONNECTION","Exception :"+ex.getMessage());
				}
				
				//start layout for each connection
				error=5;
				layoutConnection=new LinearLayout(activity);
				error=6;
				textViewConnection=new TextView(activity);error=7;
				textViewConnection.setText(conn.getProtocol()+"-->"+conn.getState()+"\nIpSrc  :"+conn.getIp_addr_src()+
						"--->Port  :"+conn.getPort_src()+"\nIpDst :"+conn.getIp_addr_dst()+"--->Port  :"+conn.getPort_dst());
				//nameapp
				error=8;
				try{
					
					if(!conn.getName_app().equals(null)){
						textViewConnection.setText(textViewConnection.getText()+"\nApp  :"+conn.getName_app());
					}
								
				}catch(Exception ex){
					Log.d("AlinuxTools--->Error-GETTING APPNAME CONNECTION","Exception :"+ex.getMessage());
				
				}
				
				error=7;
				//set color and size
				textViewConnection.setTextColor(Color.parseColor("#BAF6FF"));
				if(activity.xhdpiLayout){
					textViewConnection.setTextSize(11);
					textViewConnection.setPadding(10, 0, 0, 0);
				}
				else
				{	if(activity.hdpiLayout && activity.getDpiMetrics()!=1.5){
						textViewConnection.setTextSize(20);
						textViewConnection.setPadding(10, 0, 0, 0);
					}
					if(activity.mdpiLayout && activity.getDpiMetrics()!=1.5){
						textViewConnection.setTextSize(15);
						textViewConnection.setPadding(10, 0, 0, 0);
					}
					//high dpi
					if(activity.getDpiMetrics()==1.5){
						textViewConnection.setTextSize(12);
						textViewConnection.setPadding(10, 0, 0, 0);
						
					}
				}
				
			//To assign handler of click to the linear layout created
				layoutConnection.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						//no action on click
					}
				});
			//Set appearance of selector to this listlayout 
			layoutConnection.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorproc));
			//add textview to layout so to have the text view to show info of the connection inside linear layout
			layoutConnection.addView(textViewConnection);
			//add linear layout to list so that we can retrieve it after
			listConnections.add(layoutConnection);
			}//end check protocol
		
		}
		catch(Exception e){Log.d("linuxTools","Debug ThreadNetwork exception finalError: "+error);
			Log.d("ThreadProcessUtils---->getLayoutProcessList","Exception: "+e.toString());
			}
	  }//end for
		Log.d("linuxTools","Debug ThreadNetwork EndOur connections size: "+k);
		return listConnections;
	}

	

	/**To get the process name owning the given socket inode, via lsof output and /proc/pid/cmdline*/
	public String getProcName(String socket){
		try{
			FileReader fileReader;
			char rest[];
			String stdoutLsof,line;
			// If lsof failed, STDOUT_LSOF is null and this throws, so every socket gets a null app
			// name.
			stdoutLsof=new String(STDOUT_LSOF);
			
			line=stdoutLsof.substring(0,stdoutLsof.indexOf("\n"));//grep leaves no header: the 1st line is a socket too
			//Loop through all lines connections
			while(line!=null && !line.equals("")){
				
				//next token
				int finalStdout=stdoutLsof.indexOf("\n");
				//this is the end
				if(finalStdout==-1){
					stdoutLsof.substring(0);
				}
				line=stdoutLsof.substring(0, finalStdout).trim();
				// The kernel inode from /proc/net is matched against lsof entries of the form
				// "socket:[inode]".
				if(line.contains("socket:["+socket+"]")){
					StringTokenizer strToken=new StringTokenizer(line);
					// The first column of the matching lsof line is taken as the PID.
					String pid=strToken.nextToken();
					try{
						String pathCmdlineProc="/proc/"+pid+"/cmdline";
						fileReader =new FileReader(pathCmdlineProc);
			 		  	// Only the first 256 chars of cmdline are read. Arguments are
			 		  	// NUL-separated and the buffer starts as all NULs, so the text before the
			 		  	// first NUL is the program name. If 256 chars are read with no NUL,
			 		  	// indexOf gives -1, the substring throws, and the scan moves on.
			 		  	rest =new char[256];
			 		  	fileReader.read(rest);
			 		  	fileReader.close();
	    		  	
			 		  	String cmdline=new String(rest);
			 		  	return cmdline.substring(0,cmdline.indexOf('\0'));
    		  		
			 		  	
					}catch(Exception ex){
						ex.getMessage();
						
					}
				}
				stdoutLsof=stdoutLsof.substring(stdoutLsof.indexOf("\n")+1);
				
			}
			
			}catch(Exception ex){
			ex.getMessage();
		}
		return null;
		
	}
	
	/**To send integer messages for manipulation by the ui thread*/
	public void sendMessageInt(int value){
		try{
		// Any failure, such as a null handler, is swallowed and no refresh is sent.
		Message msg=mHandler.obtainMessage();
		Bundle b=new Bundle();
		b.putInt(Constants.MSG_HANDLER_REFRESH_NETWORK_INT,value);
		msg.setData(b);
		//send message to the handler
		mHandler.sendMessage(msg);
		}catch(Exception ex){
					
		}
	}
	
	/**To sent string messages for manipulation by the ui thread*/
	public void sendString(String str){
		try{
			Message msg=mHandler.obtainMessage();
			Bundle b=new Bundle();
			b.putString(Constants.MSG_HANDLER_REFRESH_NETWORK_STR,str);
			msg.setData(b);
			//send message to the handler
			mHandler.sendMessage(msg);
			}catch(Exception ex){
					
			}
	}
	
	
}
