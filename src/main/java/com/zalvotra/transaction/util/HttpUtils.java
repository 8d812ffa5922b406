/*
 * Sends HTTP requests through HttpURLConnection and wraps the status, content length and body
 * stream in a ResponseResult. The executeRequest overloads default to GET and UTF-8.
 * getStringForMap URL-encodes the parameters, which go into the query string for non-POST methods
 * or into the body for POST. uploadFile posts a file as a multipart body to BASE_URL plus a path
 * suffix, and toString(ResponseResult) drains the returned stream into a string. Both request
 * methods return null when an I/O error is caught and set the stream only for status 200.
 */
package com.zalvotra.transaction.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class HttpUtils {

    /**
     * 120,000 ms, i.e. 120 seconds; executeRequest uses it only as the connect timeout, while
     * uploadFile also uses it as the read timeout.
     */
    public static final int DEFAULT_TIME_OUT = 1000 * 120; // 超时时间

    public static final String DEFAULT_ENCODING = "UTF-8"; // 数据传输编码
    public static final String REQUEST_POST = "POST"; // 请求方式为Post
    public static final String REQUEST_GET = "GET"; // 请求方式为Get

	/**
	 * uploadFile concatenates this directly with its request argument, so the base must end with a
	 * slash and the suffix must not start with one.
	 */
	public static String BASE_URL = "http://192.168.203.62:8888/UpDown/";

	public static String DOWN_LOAD_REQUEST = "download.action";

	public static String UP_LOAD_REQUEST = "upload.action";

	public static String CANCEL_UP_LOAD_REQUEST = "cancelupload.action";

	/**
	 * 响应结果
	 */
	static public class ResponseResult {

		/**
		 * Holds the raw status code from getResponseCode, whatever its value.
		 */
		private int requestCode;

		/**
		 * Left at 0 unless the status is 200; getContentLength itself gives -1 when the server
		 * sends no length.
		 */
		private int length;
		
		/**
		 * Stays null for any status other than 200; the caller owns the stream, and
		 * toString(ResponseResult) closes it after reading.
		 */
		private InputStream inputStream;

		/***
		 * 获取响应码  //返回响应状态码  如200:成功    404：失败
		 */
		public int getRequestCode() {
			return requestCode;
		}

		public void setRequestCode(int requestCode) {
			this.requestCode = requestCode;
		}

		/**
		 * 获取响应的内容的长度
		 */
		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		/**
		 *获取远程网络连接输入流
		 */
		public InputStream getInputStream() {
			return inputStream;
		}
		
		public void setInputStream(InputStream inputStream) {
			this.inputStream = inputStream;
		}
	}

	

	/**
	 * params Get请求不带参数
	 */
	public static ResponseResult executeRequest(String requestPath) {
		return executeRequest(requestPath, REQUEST_GET, DEFAULT_ENCODING, null);
	}

	/**
	 * params Get请求带参数
	 */
	public static ResponseResult executeRequest(String requestPath, Map<String, Object> params) {
		return executeRequest(requestPath, REQUEST_GET, DEFAULT_ENCODING, params);
	}

	/**
	 * params 指定请求方式的请求
	 */
	public static ResponseResult executeRequest(String requestPath, String requestMethod, Map<String, Object> params) {
		return executeRequest(requestPath, requestMethod, DEFAULT_ENCODING, params);
	}

	/***
	 * 使用Http协议，以请求方法与请求路径发送请求。
	 */
	public static ResponseResult executeRequest(String requestPath, String requestMethod, String encoding, Map<String, Object> params){
		//对于网络的交互，不可保证每次请求都成功，所以一般网络请求都会风别把它try.cath起来
		ResponseResult responseResult = null;
		String strParams = null;
		// strParams stays null when params is null, which leaves the URL unchanged and the POST
		// body empty; an empty map instead yields an empty string, which appends a bare question
		// mark for non-POST methods.
		try {  //如果有参数传进来 ，那么，将参数给strParams
			if (params != null)
				strParams = getStringForMap(params);

			// 判断请求方式
			if (!REQUEST_POST.equalsIgnoreCase(requestMethod) && strParams != null) { //如果请求方式是非post方法的话
				requestPath += "?" + strParams;  //那么讲参数放到，请求地址的后面‘？’号的后面
			}

			//创建一个URL的对象
			URL url = new URL(requestPath);

			//使用HttpURLConnection打开连接
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

			//设置web服务接受请求的的数据的编码：也就是相对应的请求参数的字符串的编码
			httpURLConnection.setRequestProperty("Accept-Charset", encoding);

			//设置连接超时时间
			httpURLConnection.setConnectTimeout(DEFAULT_TIME_OUT);
			//post请求的参数必须在读取响应之前写入
			if (REQUEST_POST.equalsIgnoreCase(requestMethod)){ //如果请求方式是post
				// No setRequestMethod call is made; enabling output makes HttpURLConnection send
				// POST instead of its default GET.
				httpURLConnection.setDoInput(true); //允许该链接输入
				httpURLConnection.setDoOutput(true);//允许该链接输出
				// getOutputStream connects implicitly, so the body has to be written here, before
				// getResponseCode sends the request and reads the reply.
				OutputStream os= httpURLConnection.getOutputStream(); //获取输出流
				DataOutputStream dataOutputStream= new DataOutputStream(os);
				if (strParams != null) {
					//请求数据的字符串数据
					byte[] strParamsBuild = strParams.getBytes();

					//向主机写数据 --如果比较大的话，用循环进行写
					dataOutputStream.write(strParamsBuild);
				}
				dataOutputStream.flush();
			}
			//调用connect（）方法才会将以上的方法生效
			httpURLConnection.connect();
			responseResult = new ResponseResult();
			//设置响应码  //返回响应状态码  如200:成功    404：失败
			responseResult.setRequestCode(httpURLConnection.getResponseCode());

			// Only a 200 fills length and stream; any other status, including other 2xx codes,
			// returns a result with just the code set.
			if(responseResult.getRequestCode() == 200) {
				responseResult.setLength(httpURLConnection.getContentLength());
				responseResult.setInputStream(httpURLConnection.getInputStream());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null here means an exception was caught before a response code was read.
		return responseResult;
	}
	/***
	 * @param params
	 * @return 将map集合的键值对转化成：key=value&key=value 的形式
	 */
	public static String getStringForMap(Map<String, Object> params){
		// Example: a map of a to "x y" and b to 1 yields a=x+y&b=1, since URLEncoder turns a space
		// into a plus; keys are appended unencoded and pair order follows the map's keySet
		// iteration.
		StringBuffer sb=new StringBuffer();
		//获取到Map中所有的键值对
		Set<String> keys=params.keySet();
		//遍历键值对  //用for循环遍历键值对 增强型
		for (String key:keys){
			sb.append(key);
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(params.get(key).toString(),"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&");
		}
		// Every pair ends with &, so deleting from the last & trims exactly the trailing one; an
		// empty map skips this and returns an empty string.
		if (sb.length() > 0) { //是按照这种格式进行数据封装，所以说有效数据的字符串的长度时大于0.
			//删除最后一个“&”：从它最后一次出现的索引删到字符串末尾
			sb.delete(sb.lastIndexOf("&"), sb.length()); //删除最后这个字符串：“&”--这个符号的
		}
		return sb.toString();
	}

	/**
	 * 将响应结果回调类的流文件转成字符串
	 * @param result //相应结果吧
	 */
	public static String toString(ResponseResult result) { //把返回的相应数据封装在一个字符串拼接的对象中，在转成String的字符串输出来
		StringBuffer sb = new StringBuffer();
		if(result != null) { //如果相应结果不等于空，那么就进行花花转成String字符穿
			// readLine strips line terminators and lines are appended without separators, so a
			// multi-line body comes back as one joined line, decoded with the platform default
			// charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(result.getInputStream()));  //获取输入流
			try {
				String line;
				while((line = br.readLine()) != null) { //链接对象形式进行返回
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return sb.toString();
	}

	public static ResponseResult uploadFile(File file, String request)
	{
		String fileName= file.getName().trim();  //获取文件名字
		// A random UUID as the boundary makes it unlikely that the same byte sequence appears
		// inside the file content.
		String BOUNDARY = UUID.randomUUID().toString();  //边界标识 uuid 随机生成
		String PREFIX = "--" ;
		String LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";  //内容类型

		ResponseResult result=null;
		try{
			URL url=new URL(BASE_URL+request);
			HttpURLConnection httpURLConnection= (HttpURLConnection) url.openConnection();//HttpURLConnection链接网络
			httpURLConnection.setReadTimeout(DEFAULT_TIME_OUT);  //设置读取数据超时时间
			httpURLConnection.setConnectTimeout(DEFAULT_TIME_OUT); //设置连接超时时间
			httpURLConnection.setDoInput(true);  //允许传入数据
			httpURLConnection.setDoOutput(true); //允许数据输出
			httpURLConnection.setUseCaches(false); //不允许用缓存
			httpURLConnection.setRequestMethod(REQUEST_POST); //请求方式为POST
			httpURLConnection.setRequestProperty("Charset", DEFAULT_ENCODING);//设置请求编码为UTF-8
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive"); //设置链接方式  持久链接  持续输入
			httpURLConnection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);//设置内容类型
			if(file!=null)
			{
				Log.d("------TAG---------","upload-start");
				DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream()); //输出流   dos=data output stream
				// Body layout: --boundary CRLF, the Content-Disposition and Content-Type part
				// headers, a blank line, the raw file bytes, CRLF, then --boundary-- CRLF to close
				// the multipart body.
				StringBuffer sb = new StringBuffer();
				//头部的开头
				sb.append(PREFIX);
				sb.append(BOUNDARY);  //边界
				sb.append(LINE_END); //换行
				// name="uploadfile" 表示后台用哪个变量来接收这个文件
				sb.append("Content-Disposition:form-data; name=\"uploadfile\"; filename=\"" + fileName + "\"" + LINE_END);
				//用来表明 文件是二进制流
				sb.append("Content-Type: application/octet-stream; Charset=UTF-8" + LINE_END);
				//结尾
				sb.append(LINE_END);
				//吧头部数据写入数据输出流
				dos.write(sb.toString().getBytes());
				//开始向服务器写数据，数据：File类的内容写进去
				//那么服务器接到数据是，只会使用  fileName 重新命名接收文件
				InputStream is = new FileInputStream(file);
				//因为可能当传过来的文件比较大的时候，不能够一次进行send过来，所以采用分次的来发送

				byte[] bytes = new byte[1024];
				// Copies the file in 1024-byte chunks so the whole file is never held in memory;
				// the finally closes the file stream even if a write fails.
				int len=0;
				try {
					while((len=is.read(bytes))!=-1)
					{
						dos.write(bytes, 0, len); //就会真的写数据到服务器上面
						Log.d("------TAG---------","upload bytes" + len);
					}
				} finally {
					is.close();
				}
				dos.write(LINE_END.getBytes());
				// 分隔符的尾部
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				// 再次写数据到主机
				dos.write(end_data);
				dos.flush();
				Log.d("------TAG---------","upload end");
			}
			result = new ResponseResult();
			result.setRequestCode(httpURLConnection.getResponseCode());
			// Same rule as executeRequest: length and stream are set only for status 200.
			if(result.getRequestCode() == 200) {
				result.setLength(httpURLConnection.getContentLength());
				result.setInputStream(httpURLConnection.getInputStream());
			}

		}catch (MalformedURLException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
		return result;
	}

}
